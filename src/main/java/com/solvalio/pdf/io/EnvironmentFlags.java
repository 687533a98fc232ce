package com.solvalio.pdf.io;

/**
 * Flags read once from system properties:
 * <ul>
 * <li>solvalio.special.environment (true/false): treat the platform like macOS;</li>
 * <li>solvalio.retina (true/false): override the detection of a high-density screen;</li>
 * <li>solvalio.ocr.flags: "true", "false" or hex flags for the OCR renderer;</li>
 * <li>solvalio.debug.structure (true/false): print object structure checks;</li>
 * <li>solvalio.test.mode (true/false): fixed values for tests (such as dates).</li>
 * </ul>
 */
public class EnvironmentFlags {
	/**
	 * Boolean.getBoolean is true only for a property equal to "true", ignoring case; an unset
	 * property gives false.
	 */
	public static boolean specialEnvironment = Boolean.getBoolean("solvalio.special.environment");
	/**
	 * Null when the property is unset, so callers can tell "no override" from an explicit false.
	 */
	public static Boolean retinaOverride = readBoolean("solvalio.retina");
	public static String ocrFlags = System.getProperty("solvalio.ocr.flags");
	public static boolean debug = Boolean.getBoolean("solvalio.debug.structure");
	public static boolean testMode = Boolean.getBoolean("solvalio.test.mode");

	private EnvironmentFlags() {
	}

	private static Boolean readBoolean(String name) {
		String v = System.getProperty(name);
		return v == null ? null : Boolean.valueOf(v.trim());
	}
}
