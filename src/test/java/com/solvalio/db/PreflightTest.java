package com.solvalio.db;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class PreflightTest {

	/**
	 * The jar's main without arguments prints the licence-tool usage; without a licence the product
	 * runs as the demo version.
	 */
	@Test
	void launcherPrintsUsageAndProductIsDemo() {
		// System.out is restored in finally, so a throwing main cannot leave later output going
		// into this buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			Preflight.Launcher.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String text = out.toString();
		assertTrue(text.contains("java -jar jPDFPreflight.jar -genkeyreq"), text);
		assertTrue(text.contains("-validatelicense"), text);
		// Passes only where no licence is installed.
		assertTrue(Preflight.getProductName().endsWith(" - Demo Version"), Preflight.getProductName());
	}
}
