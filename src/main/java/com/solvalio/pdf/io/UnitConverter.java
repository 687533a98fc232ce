package com.solvalio.pdf.io;

/**
 * Converts between PDF points (1/72 inch) and the measurement units shown to the user. Units are
 * named "Inches", "Centimeters", "Millimeters" or "Points" (case is ignored; the short forms
 * "in", "cm", "mm" and "pt" are accepted too). An unknown or null unit counts as points.
 */
public final class UnitConverter {
	private UnitConverter() {
	}

	private static final double POINTS_PER_INCH = 72.0;

	private static boolean isUnit(String unit, String name, String shortName) {
		// A null unit never matches, so it falls through to points.
		return unit != null && (unit.equalsIgnoreCase(name) || unit.equalsIgnoreCase(shortName));
	}

	/** The number of points in one unit, e.g. 72 for inches. */
	public static double getPointsPerUnit(String unit) {
		if (isUnit(unit, "Inches", "in"))
			return POINTS_PER_INCH;
		if (isUnit(unit, "Centimeters", "cm"))
			return POINTS_PER_INCH / 2.54;
		if (isUnit(unit, "Millimeters", "mm"))
			return POINTS_PER_INCH / 25.4;
		// Points, null and unknown names all give 1, so lengths pass through unchanged.
		return 1.0;
	}

	/** The value a length in points is divided by to give it in unit; same as getPointsPerUnit. */
	public static double getUnitScale(String unit) {
		// For example, 144 points / 72 = 2 inches.
		return getPointsPerUnit(unit);
	}

	/** The short label written after a length in unit, e.g. "in" for inches. */
	public static String getUnitName(String unit) {
		if (isUnit(unit, "Inches", "in"))
			return "in"; //$NON-NLS-1$
		if (isUnit(unit, "Centimeters", "cm"))
			return "cm"; //$NON-NLS-1$
		if (isUnit(unit, "Millimeters", "mm"))
			return "mm"; //$NON-NLS-1$
		// This matches the fallback in getPointsPerUnit, so an unknown unit is both scaled and
		// labelled as points.
		return "pt"; //$NON-NLS-1$
	}

	/** Other name of getUnitName. */
	public static String getUnitLabel(String unit) {
		return getUnitName(unit);
	}
}
