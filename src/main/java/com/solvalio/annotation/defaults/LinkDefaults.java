package com.solvalio.annotation.defaults;

import java.awt.Dimension;

/**
 * Process-wide defaults of link views, kept in static fields like the other annotation defaults:
 * the size a new link gets and the creation mode of link views.
 */
public class LinkDefaults {
	/**
	 * getSize returns this instance itself, not a copy, so changing it changes the default
	 * everywhere.
	 */
	private static Dimension size = new Dimension(100, 30);

	/** What happens after a link was placed (a PlacementMode value): its dialog asks for the action. */
	private static int mode = PlacementMode.MODE_ON;

	public static Dimension getSize() {
		return size;
	}

	public static int getMode() {
		return mode;
	}
}
