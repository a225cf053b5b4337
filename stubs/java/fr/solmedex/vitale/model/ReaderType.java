/*
 * Stand-in for the Vitale card module's reader types: TYPE_VITALE for a reader holding a card,
 * TYPE_EMPTY for one without.
 */
package fr.solmedex.vitale.model;

public enum ReaderType {
	TYPE_VITALE,
	TYPE_EMPTY
}
