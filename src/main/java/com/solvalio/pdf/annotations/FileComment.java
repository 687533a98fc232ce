package com.solvalio.pdf.annotations;

/**
 * A polygon comment (a polygon or a cloud polygon): an outlined area with an intent such as a
 * measured area.
 */
public interface FileComment extends Measurable {

	/**
	 * Sets the border effect: its style (only the first character counts; 'C' is cloudy) and its
	 * intensity.
	 */
	public void setLineEnding(String style, double intensity);

	/**
	 * @return the intent of the polygon (its IT entry), or null.
	 */
	public String getIntentText();

	/**
	 * @return true when the polygon measures an area.
	 */
	public boolean isDimension();

	/**
	 * A polygon is a closed shape.
	 */
	public default boolean isClosed() {
		return true;
	}

	/**
	 * Measurement follows isDimension, so only area polygons count as measurements.
	 */
	public default boolean isMeasurement() {
		return isDimension();
	}

	public default String getIntent() {
		return getIntentText();
	}

	/**
	 * The file subtype and the file text are both the intent text, so they are null exactly when
	 * it is.
	 */
	public default String getFileSubtype() {
		return getIntentText();
	}

	public default String getFileText() {
		return getIntentText();
	}
}
