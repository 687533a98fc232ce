/*
 * Holds shared static defaults for annotation flags: a background color, plus a bit mask where
 * value 1 marks visible and value 2 marks printable. Each bit is set or read on its own.
 */
package com.solvalio.n.defaults;

import java.awt.Color;

/**
 * This class manages default properties for annotation flags, such as the annotation visibility.
 */
public class FlagDefaults {
	
	public static final int MODE_OFF = 0;
	
	public static final int MODE_ON = 1;
	
	public static final int MODE_MIXED = 2;
	
	private static Color backgroundColor = null;
	// bit 1: visible, bit 2: printable
	private static int flags = 0;

	public static void setBackgroundColor(Color color) {
    	FlagDefaults.backgroundColor = color;
    }

	public static Color getBackgroundColor() {
	    return backgroundColor;
    }
	
	public static void setVisible(boolean visible) {
		if (visible) {
			flags |= 1;
		}
		else {
			// Clearing with the inverted mask drops only bit 1, so the printable setting survives.
			// Both bits start cleared.
			flags &= ~1;
		}
	}
	
	public static boolean isVisible() {
		if ((flags & 1) == 1) {
			return true;
		}
		return false;
	}
	
	public static void setPrintable(boolean printable) {
		if (printable) {
			flags |= 2;
		}
		else {
			flags &= ~2;
		}
	}
	
	public static boolean isPrintable() {
		if ((flags & 2) == 2) {
			return true;
		}
		return false;
	}

}
