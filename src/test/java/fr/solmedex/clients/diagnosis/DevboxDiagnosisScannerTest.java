/*
 * Runs a full diagnosis scan with a DMP URL set and compares each section with what the machine
 * reports itself: the PC/SC readers listed through javax.smartcardio, the terminal factory's type
 * and the JVM properties. It then serializes the report with the application's ObjectMapper,
 * builds the diagnosis panel on it, and reads the first table found inside the panel's scroll
 * panes.
 */
package fr.solmedex.clients.diagnosis;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.solmedex.cps.model.CardReaderInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(properties = "devbox-sante.dmp.service.url=https://dmp.test/v2/")
class DevboxDiagnosisScannerTest {

	@Test
	void reportFillsEverySectionAndShowsInThePanel(@Autowired DevboxDiagnosisScanner scanner, @Autowired ObjectMapper objectMapper) throws Exception {
		List<String> machineReaders = new ArrayList<>();
		// Reader names come straight from the default TerminalFactory, so the test holds on any
		// machine; with no reader both lists are empty.
		for (CardTerminal terminal : TerminalFactory.getDefault().terminals().list()) {
			machineReaders.add(terminal.getName());
		}

		DevboxDiagnosisScanner.DbxScanReport report = scanner.check();

		assertThat(report.getCps().getCpsReaders()).extracting(CardReaderInfo::getName).isEqualTo(machineReaders);
		// CPS is OK exactly when at least one reader exists, so with no reader it must be KO.
		assertThat(report.getCps().isOk()).isEqualTo(!machineReaders.isEmpty());
		assertThat(report.getVitale().getVitaleReaders()).hasSameSizeAs(machineReaders);
		assertThat(report.getVitale().getInformationApi().getType()).isEqualTo(TerminalFactory.getDefault().getType());
		assertThat(report.getInternetOk()).isNotNull();
		// The licence checks come out false, neither granted nor temporary.
		assertThat(report.getLicenseOk()).isFalse();
		assertThat(report.getLicenseTemp()).isFalse();
		assertThat(report.getInsi().isOk()).isTrue();
		assertThat(report.getDmp().isOk()).isTrue();
		assertThat(report.getSystem()).containsKey("java.version");

		String json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(report);
		DiagnostiquePanel panel = new DiagnostiquePanel(json, report);
		TableModel table = Stream.of(panel.getComponents()).filter(JScrollPane.class::isInstance).map(c -> ((JScrollPane) c).getViewport().getView())
				.filter(JTable.class::isInstance).map(view -> ((JTable) view).getModel()).findFirst().orElseThrow();
		// Table indexes start at zero: row 1, column 1 is the value cell of the second row,
		// expected KO; row 8 shows the DMP URL given in the test property.
		assertThat(table.getValueAt(1, 1)).isEqualTo("KO");
		assertThat(table.getValueAt(8, 1)).isEqualTo("https://dmp.test/v2/");
		assertThat(json).contains("\"serverInfo\" : \"https://dmp.test/v2/\"");
	}

}
