package com.solvalio.annotation.defaults;

/**
 * What happens when a tool has placed an annotation (the mode a tool's getType returns): nothing,
 * the properties dialog opens, or the annotation's popup opens.
 */
public final class PlacementMode {
	/** nothing is shown after placing */
	public static final int MODE_OFF = 0;
	/** the properties dialog is shown before the annotation is added */
	public static final int MODE_ON = 1;
	/** the popup of the annotation is shown once it was added */
	public static final int MODE_DEFAULT = 2;

	/**
	 * Constants only; the private constructor keeps the class from being instantiated.
	 */
	private PlacementMode() {
	}
}
