/*
 * Stand-in for the licence module's licence; the licence-server stand-in never grants one.
 */
package fr.solmedex.common.lm.model;

public class License {
}
