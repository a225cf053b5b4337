/*
 * Stand-in for the Vitale card module's reader description.
 */
package fr.solmedex.vitale.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class CardReaderInfo {
	private String name;
	private ReaderType readerType;
}
