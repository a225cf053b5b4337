/*
 * Stand-in for the CPS card module's reader description: a PC/SC reader and whether it holds a card.
 */
package fr.solmedex.cps.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class CardReaderInfo {
	private String name;
	private boolean cardPresent;
}
