package com.solvalio.n.defaults;

/**
 * This class holds the default enabled state for annotations.
 */
public class EnabledDefaults {
	
	/**
	 * Annotations default to enabled. This single flag is shared by every caller.
	 */
	private static boolean enabled = true;

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		EnabledDefaults.enabled = enabled;
	}
}
