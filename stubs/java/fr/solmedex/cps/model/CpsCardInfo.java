/*
 * Stand-in for the CPS card module's card description; the stand-in reads no card.
 */
package fr.solmedex.cps.model;

public class CpsCardInfo {
}
