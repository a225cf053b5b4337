/*
 * Stand-in for the licence module's environments, which is not in this repository.
 */
package fr.solmedex.common.lm.model;

public enum Environment {
	DEV
}
