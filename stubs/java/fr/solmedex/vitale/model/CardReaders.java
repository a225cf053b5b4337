/*
 * Stand-in for the Vitale card module's list of readers.
 */
package fr.solmedex.vitale.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class CardReaders {
	private List<CardReaderInfo> cardReaders;
}
