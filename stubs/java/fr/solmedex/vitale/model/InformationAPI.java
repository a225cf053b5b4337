/*
 * Stand-in for the Vitale card module's description of the card API in use: the type and the
 * provider of the javax.smartcardio TerminalFactory.
 */
package fr.solmedex.vitale.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class InformationAPI {
	private String type;
	private String provider;
}
