/*
 * Stand-in for the AMO module's LPS header builder, which is not in this repository: only the
 * LpsInfo type that the diagnosis report holds.
 */
package fr.solmedex.amo.interop.header.lps;

public class CtxLpsBuilder {

	public static class LpsInfo {
	}

}
