package com.solvalio.n.defaults;

import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;

/**
 * Holds static unit display defaults. The state is shared across every caller.
 */
public class UnitsDefaults {
	
	private static boolean showUnits = true;
	private static boolean unitsEnabled = true;
	private static boolean labelVisible = false;
	
	/**
	 * Factors are kept as strings and are never parsed here. Any text is accepted, so malformed
	 * values surface only where they are read.
	 */
	private static String inchesFactor = "1";
	/**
	 * Labels are looked up once, when the class loads. A later change to the Messages locale does
	 * not update them.
	 */
	private static String inchesLabel = Messages.instance.getString("InchesAbbrev");

	private static String centimetersFactor = "1";
	private static String centimetersLabel = Messages.instance.getString("InchesAbbrev");

	private static String pointsFactor = "0.01";
	private static String picasFactor = "1";
	private static String pointsLabel = Messages.instance.getString("InchesAbbrev");
	private static String defaultFactor = "1";
	private static String picasLabel = Messages.instance.getString("InchesAbbrev");

	/**
	 * This is held as a boxed Boolean. The getter unboxes it, so it must never be set to null.
	 */
	private static Boolean unitsOverridden = false;
	
	/**
	 * @param showUnits the showUnits to set
	 */
	public static void setShowUnits(boolean showUnits) {
		UnitsDefaults.showUnits = showUnits;
	}

	/**
	 * @return the showUnits
	 */
	public static boolean isShowUnits() {
		return showUnits;
	}

	/**
	 * @param unitsEnabled the unitsEnabled to set
	 */
	public static void setUnitsEnabled(boolean unitsEnabled) {
		UnitsDefaults.unitsEnabled = unitsEnabled;
	}

	/**
	 * @return the unitsEnabled
	 */
	public static boolean isUnitsEnabled() {
		// Under PDF Studio this always returns true and ignores the stored flag. Elsewhere it
		// returns the flag as set.
		return PlatformUtils.isPdfStudio() ? true : unitsEnabled;
	}

	/**
	 * @return the labelVisible
	 */
	public static boolean isLabelVisible() {
		return labelVisible;
	}

	/**
	 * @param labelVisible the labelVisible to set
	 */
	public static void setLabelVisible(boolean labelVisible) {
		UnitsDefaults.labelVisible = labelVisible;
	}

	/**
	 * @return the inchesFactor
	 */
	public static String getInchesFactor() {
		return inchesFactor;
	}

	/**
	 * @param inchesFactor the inchesFactor to set
	 */
	public static void setInchesFactor(String inchesFactor) {
		UnitsDefaults.inchesFactor = inchesFactor;
	}

	/**
	 * @return the inchesLabel
	 */
	public static String getInchesLabel() {
		return inchesLabel;
	}

	/**
	 * @param inchesLabel the inchesLabel to set
	 */
	public static void setInchesLabel(String inchesLabel) {
		UnitsDefaults.inchesLabel = inchesLabel;
	}

	/**
	 * @return the centimetersFactor
	 */
	public static String getCentimetersFactor() {
		return centimetersFactor;
	}

	/**
	 * @param centimetersFactor the centimetersFactor to set
	 */
	public static void setCentimetersFactor(String centimetersFactor) {
		UnitsDefaults.centimetersFactor = centimetersFactor;
	}

	/**
	 * @return the centimetersLabel
	 */
	public static String getCentimetersLabel() {
		return centimetersLabel;
	}

	/**
	 * @param centimetersLabel the centimetersLabel to set
	 */
	public static void setCentimetersLabel(String centimetersLabel) {
		UnitsDefaults.centimetersLabel = centimetersLabel;
	}

	/**
	 * @return the pointsFactor
	 */
	public static String getPointsFactor() {
		return pointsFactor;
	}

	/**
	 * @param pointsFactor the pointsFactor to set
	 */
	public static void setPointsFactor(String pointsFactor) {
		UnitsDefaults.pointsFactor = pointsFactor;
	}

	/**
	 * @return the picasFactor
	 */
	public static String getPicasFactor() {
		return picasFactor;
	}

	/**
	 * @param picasFactor the picasFactor to set
	 */
	public static void setPicasFactor(String picasFactor) {
		UnitsDefaults.picasFactor = picasFactor;
	}

	/**
	 * @return the pointsLabel
	 */
	public static String getPointsLabel() {
		return pointsLabel;
	}

	/**
	 * @param pointsLabel the pointsLabel to set
	 */
	public static void setPointsLabel(String pointsLabel) {
		UnitsDefaults.pointsLabel = pointsLabel;
	}

	/**
	 * @return the defaultFactor
	 */
	public static String getDefaultFactor() {
		return defaultFactor;
	}

	/**
	 * @param defaultFactor the defaultFactor to set
	 */
	public static void setDefaultFactor(String defaultFactor) {
		UnitsDefaults.defaultFactor = defaultFactor;
	}

	/**
	 * @return the picasLabel
	 */
	public static String getPicasLabel() {
		return picasLabel;
	}

	/**
	 * @param picasLabel the picasLabel to set
	 */
	public static void setPicasLabel(String picasLabel) {
		UnitsDefaults.picasLabel = picasLabel;
	}

	public static boolean isUnitsOverridden() {
		// Auto-unboxing here throws NullPointerException if the field is ever null.
		return unitsOverridden;
	}

	public static void setUnitsOverridden(boolean unitsOverridden) {
		UnitsDefaults.unitsOverridden = unitsOverridden;
	}

}
