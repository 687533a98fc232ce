package com.solvalio.util;

/**
 * Debug output, shown when the solvalio.debug system property is true.
 */
public final class Debug {
	private Debug() {
	}

	public static boolean isEnabled() {
		// All output goes through LicenseValidator, so its settings decide whether anything is
		// shown.
		return LicenseValidator.isDebugEnabled();
	}

	public static void log(Throwable t) {
		LicenseValidator.logThrowable(t);
	}

	public static void log(String message) {
		LicenseValidator.debugPrint(message);
	}
}
