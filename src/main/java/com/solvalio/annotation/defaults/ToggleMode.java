package com.solvalio.annotation.defaults;

/**
 * Mode of a tool whose new annotations start out toggled (checked) or not.
 */
public final class ToggleMode {
	/**
	 * New annotations start out unchecked.
	 */
	public static final int MODE_OFF = 0;
	/** new annotations start out checked */
	public static final int MODE_ON = 1;

	/**
	 * Constants only, never instantiated.
	 */
	private ToggleMode() {
	}
}
