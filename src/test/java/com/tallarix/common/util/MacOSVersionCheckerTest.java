/*
 * Runs MacOSVersionChecker against faked os.name and os.version system properties and restores the
 * real values after each call.
 */
package com.tallarix.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class MacOSVersionCheckerTest {

	/**
	 * The properties are set before the checker is built and reset in finally, so a failing call
	 * cannot leave later tests on a fake OS.
	 */
	private static boolean check(String osName, String osVersion) {
		String name = System.getProperty("os.name");
		String version = System.getProperty("os.version");
		System.setProperty("os.name", osName);
		System.setProperty("os.version", osVersion);
		try {
			return new MacOSVersionChecker().isMacOSBigSurOrOlder();
		} finally {
			System.setProperty("os.name", name);
			System.setProperty("os.version", version);
		}
	}

	@Test
	public void bigSurOrOlderOnlyOnMacWithNumericMajorUpToEleven() {
		assertEquals(true, check("Mac OS X", "11.7.10"));
		assertEquals(false, check("Mac OS X", "12.6"));
		assertEquals(false, check("Linux", "11.0"));
		// A major version that is not numeric answers false even on Mac.
		assertEquals(false, check("Mac OS X", "x.1"));
	}
}
