/*
 * Stand-in for the Vitale card module, which is not in this repository: it lists the PC/SC card
 * readers of this machine through javax.smartcardio. It cannot tell card kinds apart, so a
 * reader holding a card is taken for a Vitale reader.
 */
package fr.solmedex.vitale;

import fr.solmedex.vitale.model.CardReaderInfo;
import fr.solmedex.vitale.model.CardReaders;
import fr.solmedex.vitale.model.InformationAPI;
import fr.solmedex.vitale.model.ReaderType;

import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import org.springframework.stereotype.Component;

@Component
public class VitaleFacade {

	public CardReaders getAvailableReaders() throws CardException {
		List<CardReaderInfo> readers = new ArrayList<>();
		for (CardTerminal terminal : TerminalFactory.getDefault().terminals().list()) {
			readers.add(new CardReaderInfo(terminal.getName(), terminal.isCardPresent() ? ReaderType.TYPE_VITALE : ReaderType.TYPE_EMPTY));
		}
		return new CardReaders(readers);
	}

	public InformationAPI getInformationsAPI() {
		TerminalFactory factory = TerminalFactory.getDefault();
		return new InformationAPI(factory.getType(), factory.getProvider().getName());
	}

}
