package com.solvalio.util;

/**
 * Short name for the logging helpers of {@link LicenseValidator}.
 */
public final class DebugLog {
	/**
	 * Private constructor: the class holds only static forwarders to LicenseValidator and is never
	 * instantiated.
	 */
	private DebugLog() {
	}

	/** Logs a caught exception (see LicenseValidator.logThrowable). */
	public static void logThrowable(Throwable t) {
		LicenseValidator.logThrowable(t);
	}

	/** Prints a debug message when debugging output is enabled. */
	public static void debugPrint(String s) {
		LicenseValidator.debugPrint(s);
	}

	/** Prints a message meant for developers when developer output is enabled. */
	public static void devPrint(String s) {
		LicenseValidator.devPrint(s);
	}
}
