/*
 * Stand-in for the CPS card module, which is not in this repository: it lists the PC/SC card
 * readers of this machine through javax.smartcardio.
 */
package fr.solmedex.cps;

import fr.solmedex.cps.model.CardReaderInfo;

import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import org.springframework.stereotype.Component;

@Component
public class CpsFacade {

	public List<CardReaderInfo> getAvailableReaders() throws CardException {
		List<CardReaderInfo> readers = new ArrayList<>();
		for (CardTerminal terminal : TerminalFactory.getDefault().terminals().list()) {
			readers.add(new CardReaderInfo(terminal.getName(), terminal.isCardPresent()));
		}
		return readers;
	}

}
