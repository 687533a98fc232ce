package com.solvalio.n.defaults;

import com.solvalio.pdf.annotations.TextAnnotation;

import java.awt.Color;

/**
 * Holds static defaults for note annotations.
 */
public class NoteDefaults2 {
	private static int transparency = 0;
	private static Color fillColor = Color.yellow;
	private static boolean locked = false;
	private static boolean open = false;
	private static String iconName = "Note";
	
	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	public static int MODE_MIXED = 2;
	
	/**
	 * The mode starts as MODE_MIXED, so isOn() returns false until a mode is set.
	 */
	private static int mode = MODE_MIXED;
	
	/**
	 * Opacity is derived from transparency: 0 gives 1.0 and 30 gives 0.7. The open flag is stored
	 * but not applied here.
	 */
	public static void applyTo(TextAnnotation ta) {
		ta.setBorderLineWidth ((100.0f - getTransparency()) / 100.0f);
		ta.setColor (getFillColor());
		ta.setLocked (isLocked());
		ta.setNoteIcon (getIconName());
	}
	
	/**
     * @return the transparency
     */
    public static int getTransparency() {
    	return transparency;
    }

	/**
     * @param transparency the transparency to set
     */
    public static void setTransparency(int transparency) {
    	NoteDefaults2.transparency = transparency;
    }

	/**
     * @return the fillColor
     */
    public static Color getFillColor() {
    	return fillColor;
    }

	/**
     * @param fillColor the fillColor to set
     */
    public static void setFillColor(Color fillColor) {
    	NoteDefaults2.fillColor = fillColor;
    }

	/**
     * @param fillColor the fillColor to set
     */
    public static void setDefaultFillColor(Color fillColor) {
	    // This writes the same field as setFillColor. The two setters are interchangeable.
	    NoteDefaults2.fillColor = fillColor;
    }

	/**
     * @return the locked
     */
    public static boolean isLocked() {
    	return locked;
    }

	/**
     * @param locked the locked to set
     */
    public static void setLocked(boolean locked) {
    	NoteDefaults2.locked = locked;
    }

	/**
     * @return the open
     */
    public static boolean isOpen() {
    	return open;
    }

	/**
     * @param open the open to set
     */
    public static void setOpen(boolean open) {
    	NoteDefaults2.open = open;
    }
	
	/**
	 * @return the on
	 * @deprecated Use {@link #getMode()} instead.
	 */
	@Deprecated
	public static boolean isOn() {
		// MODE_MIXED, the starting value, reads as false here.
		if (mode == MODE_ON) {
			return true;
		}
		return false;
	}

	/**
	 * @param on the on to set
	 * @deprecated Use {@link #setMode(int)} instead.
	 */
	@Deprecated
	public static void setOn(boolean on) {
		// This always stores exactly MODE_ON or MODE_OFF, replacing the initial MODE_MIXED.
		if (on) {
			mode = MODE_ON;
		}
		else {
			mode = MODE_OFF;
		}
	}
	
	public static int getMode() {
		return mode;
	}

	public static void setMode(int mode) {
		NoteDefaults2.mode = mode;
	}
	
	/**
     * @param iconName the iconName to set
     */
    public static void setIconName(String iconName) {
    	NoteDefaults2.iconName = iconName;
    }
    
    /**
     * @return the iconName
     */
    public static String getIconName () {
    	return iconName;
    }


}
