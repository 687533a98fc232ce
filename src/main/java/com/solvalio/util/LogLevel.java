package com.solvalio.util;

/**
 * Class to check for if we are in debug mode.
 *
 */
public class LogLevel {
	/**
	 * Starts at -1, so isAtLevel is false until setLevel is called with the debug value.
	 */
	private static int  level = -1;
	
	/**
	 * Sets the log level
	 * @param level
	 */
	public static void setLevel(int level) {
		LogLevel.level = level;
	}
	
	/**
	 * Value saying if in debug mode or not
	 * @return
	 */
	public static boolean isAtLevel() {
		// True only on an exact match with the debug level.
		return (level == LicenseValidator.DEBUG_LEVEL) ? true : false;
	}
}
