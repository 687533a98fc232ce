package com.solvalio.rb.document;

import com.solvalio.pdf.dom.IPDFPage;

/**
 * This class represents a location on the page.
 */
public class PageCoordinates {
	/**
	 * Page on which these coordinates are relative to.
	 */
	private IPDFPage page;

	/**
	 * Array of points representing the coordinates. The first value is the X coordinate. The second value is the Y
	 * coordinate.
	 */
	private double[] values;

	/**
	 * Creates a new PageCoordinates object.
	 *
	 * @param page
	 *            Page on which these coordinates are relative to.
	 * @param values
	 *            Array of points representing the coordinates. The first value is the X coordinate. The second value is
	 *            the Y coordinate.
	 */
	public PageCoordinates(IPDFPage page, double[] values) {
		this.page = page;
		this.values = values;
	}

	/**
	 * Returns the page on which these coordinates are relative to.
	 *
	 * @return Page on which these coordinates are relative to.
	 */
	public IPDFPage getPage() {
		return page;
	}

	/**
	 * Returns the X coordinate.
	 *
	 * @return X coordinate.
	 */
	public double getX() {
		return values[0];
	}

	/**
	 * Returns the Y coordinate.
	 *
	 * @return Y coordinate.
	 */
	public int getY() {
		return (int) values[1];
	}

	/**
	 * Returns the Y position adjusted for the page rotation and the crop box.
	 *
	 * @return Adjusted Y position, or 0 if there is no usable value or it is negative.
	 */
	public int getRotatedY() {
		int y = values.length > 1 ? (int) values[1] : 0;
		double rotatedY = 0;

		double val;

		// X values of 0 or 7 take the Y source from the third element, so the array then needs at
		// least three values or this throws.
		if (getX() == 0 || getX() == 7) {
			val = values[2];
		} else {
			// The length check only guards this branch; values[1] is read above only when present,
			// so a one-element array reaches here and returns 0.
			if (values.length > 1) {
				val = values[1];
			} else {
				return 0;
			}
		}

		// If the val is negative then the height is off of page, so display zero
		if (val < 0) {
			return 0;
		}

		int rotation = page.getPageRotation();
		while (rotation < 0) {
			rotation = rotation + 360;
		}

		// Rotation is first made non-negative; the checks run from 360 downward so that 0 and 360
		// match first, and 270 is tested before 90.
		if (rotation % 360 == 0) {
			rotatedY = page.getCropBox().getMaxY() - val;
		} else if (rotation % 270 == 0) {
			rotatedY = page.getCropBox().getMaxX() - y;
		} else if (rotation % 180 == 0) {
			rotatedY = val;
		} else if (rotation % 90 == 0) {
			rotatedY = y;
		}

		return (int) rotatedY;
	}

	/**
	 * Returns the zoom factor of an XYZ destination. Other destination types, and an XYZ
	 * destination whose zoom is left unspecified (a negative value), give 0, which means the zoom
	 * is kept.
	 *
	 * @return Zoom factor, or 0.
	 */
	public double getZoom() {
		if (values.length > 3 && values[0] == NamedDestinations.FIT_XYZ && values[3] > 0) {
			return values[3];
		}
		return 0;
	}

	/**
	 * Returns the fourth value of the coordinates.
	 *
	 * @return Height value.
	 */
	public double getHeight() {
		// Throws unless the array holds at least four values.
		return values[3];
	}
}
