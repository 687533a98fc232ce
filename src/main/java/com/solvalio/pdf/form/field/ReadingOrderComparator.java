package com.solvalio.pdf.form.field;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotation.FieldWidget;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

/**
 * The comparator used to sort form fields according an expected reading order
 */
public class ReadingOrderComparator implements Comparator<Annotation> {

	private boolean rowMajor = true;
	private boolean reverseSecondary = false;
	private boolean reversePrimary = false;

	/**
	 * Objects with a difference less than this value will be considered on the same line
	 */
	private static final double ALIGN_TOLERANCE = 10.0;
	
	/**
	 * The minimum percentage of overlap between two elements to be considered on
	 * the same line before trying to consider right or left alignment.
	 */
	private static final double MIN_OVERLAP_RATIO = 0.3;

	/**
	 * The comparator used to discover the read ordering between two form fields
	 * 
	 * @param ro : Reading order orientation specified
	 * 
	 * @param rotation: The page's rotation value used to determine which direction
	 *                  needs to make forward.
	 */
	public ReadingOrderComparator(String ro, int rotation) {
		/*
		 * If the specified reading orientation and the page's rotation necessitate
		 * a traversal that is column-major, this comparator will be a column-major
		 * comparator, or row-major otherwise.
		 */
		if (ro != null && ((ro.equalsIgnoreCase("c") && (rotation == 0 || rotation == 180))
				|| (ro.equalsIgnoreCase("r") && (rotation == 90 || rotation == 270)))) {
			rowMajor = false;
		}

		/*
		 * If the page is rotated, reverse the standard assignments
		 * of forward and reverse on primary and secondary compares.
		 */
		if (rotation != 0) {
			// With a nonzero rotation, each axis's comparison is flipped depending on the angle
			// and the major order. For example, rotation 180 reverses both axes, and rotation 90
			// with rowMajor reverses only the primary one.
			reverseSecondary = rotation == 180 || (rotation == 90) ^ rowMajor;
			reversePrimary = rotation == 180 || (rotation == 270) ^ rowMajor;
		}
	}

	/**
	 * 
	 * @param ro: The reading order string
	 * @return true if the string value is a valid reading order
	 */
	public static boolean isValidOrientation(String ro) {

		if (ro == null) {
			return false;
		}

		if (ro.equalsIgnoreCase("c") || ro.equalsIgnoreCase("r")) {
			return true;
		}
		return false;

	}

	/**
	 * Pairs that are not both FieldWidgets compare as equal. Same-line detection is not
	 * transitive, so a sort may see an inconsistent order when fields are near the tolerance.
	 */
	@Override
	public int compare(Annotation o1, Annotation o2) {

		/*
		 * Row-major and column-major ordering compare the coordinates in a
		 * different order.
		 */
		if (o1 instanceof FieldWidget && o2 instanceof FieldWidget) {
			Rectangle2D rect1 = ((FieldWidget) o1).getBounds();
			Rectangle2D rect2 = ((FieldWidget) o2).getBounds();

			if (rowMajor) {
				double y1 = rect1.getMinY();
				double y2 = rect2.getMinY();

				// Check for overlap
				if (overlapsOnAxis(y1, rect1.getMaxY(), y2, rect2.getMaxY(), rect1.getHeight(), rect2.getHeight())) {
					// Compare the other coordinate if on the same line
					int compareX = compareCoordinates(rect1.getX(), rect2.getX());
					if (compareX != 0) {
						return reverseSecondary ? -1 * compareX : compareX;
					}
				}

				// Fields on different lines, or tied on the secondary axis, are ordered by their
				// primary start coordinate.
				return reversePrimary ? -1 * compareCoordinates(y1, y2) : compareCoordinates(y1, y2);

			} else {
				double x1 = rect1.getMinX();
				double x2 = rect2.getMinX();

				// Check for overlap
				if (overlapsOnAxis(x1, rect1.getMaxX(), x2, rect2.getMaxX(), rect1.getWidth(), rect2.getWidth())) {
					// Compare the other coordinate if on the same line
					int compareY = compareCoordinates(rect1.getY(), rect2.getY());
					if (compareY != 0) {
						return reverseSecondary ? -1 * compareY : compareY;
					}
				}

				return reversePrimary ? -1 * compareCoordinates(x1, x2) : compareCoordinates(x1, x2);
			}
		}

		return 0;
	}

	/**
	 * Determines of the objects overlap enough on the given axis to warrant a comparison
	 * of the other axis.
	 */
	private boolean overlapsOnAxis(double start1, double end1, double start2, double end2, double length1, double length2) {
		// The maximum of the two start coords and the minimum of the two end coords
		// will tell us if the objects overlap at all and by enough to consider
		// the reading order on the second axis
		double maxStart = Math.max(start1, start2);
		double minEnd = Math.min(end1, end2);
		
		// Example: spans 0..20 and 5..15 overlap by 10. That is 10/20 = 0.5 of one span and 10/10
		// = 1.0 of the other, so the max of 1.0 passes, and the starts are 5 apart, which is under
		// 10. A zero length makes its ratio infinite or NaN. Math.max returns NaN if either ratio
		// is NaN, and NaN compared with >= is false.
		boolean result = maxStart < minEnd && 
				   Math.max((minEnd - maxStart)/length1, (minEnd -maxStart)/length2) >= MIN_OVERLAP_RATIO 
				   && Math.abs(start1 - start2) < ALIGN_TOLERANCE;
		return result;
	}

	/**
	 * Compares two coordinates.
	 * @param d1 : One point's coordinate
	 * @param d2 : the other point's coordinate
	 * @return -1 if d1 < d2, 0 if equal, or +1 if d1 > d2.
	 */
	private int compareCoordinates(double d1, double d2) {
		if (d1 < d2)
			return -1;
		if (d1 > d2)
			return 1;
		return 0;
	}
}
