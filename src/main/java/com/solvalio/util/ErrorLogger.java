package com.solvalio.util;

/**
 * Logs caught exceptions the way the rest of the library does: through
 * LicenseValidator.logThrowable, which prints them only when debug output is on.
 */
public final class ErrorLogger {
	private ErrorLogger() {
	}

	public static void log(Throwable t) {
		LicenseValidator.logThrowable(t);
	}

	/**
	 * Same as log; both names forward to LicenseValidator.logThrowable.
	 */
	public static void logThrowable(Throwable t) {
		LicenseValidator.logThrowable(t);
	}
}
