/*
 * Holds a fixed table from certain codes to replacement codes and picks, for each code, one of
 * three AffineTransform shapes, two of which rotate by 90 degrees. getVerticalForm reads the
 * table, getVerticalTransform sorts codes into groups with a switch, and isVerticalVariant
 * combines a candidate range check with the table. All members are static, and the table is filled
 * once in the static initializer and only read afterwards.
 */
package com.solvalio.font3;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

public class VerticalForms {
	
	private static Map<Character, Character> verticalForms = new HashMap<Character, Character>();
	
	// code -> vertical presentation form
	static {
		verticalForms.put((char) 0x001ecf, (char) 0x00fe11);
		verticalForms.put((char) 0x001ed0, (char) 0x00fe12);
		verticalForms.put((char) 0x001ed2, (char) 0x00fe33);
		verticalForms.put((char) 0x001ed4, (char) 0x00fe31);
		verticalForms.put((char) 0x001ed5, (char) 0x00fe32);
		verticalForms.put((char) 0x001ed9, (char) 0x00fe19);
		verticalForms.put((char) 0x001eda, (char) 0x00fe30);
		verticalForms.put((char) 0x001edb, (char) 0x00fe35);
		verticalForms.put((char) 0x001edc, (char) 0x00fe36);
		verticalForms.put((char) 0x001edd, (char) 0x00fe39);
		verticalForms.put((char) 0x001ede, (char) 0x00fe3a);
		verticalForms.put((char) 0x001edf, (char) 0x00fe47);
		verticalForms.put((char) 0x001ee0, (char) 0x00fe48);
		verticalForms.put((char) 0x001ee1, (char) 0x00fe37);
		verticalForms.put((char) 0x001ee2, (char) 0x00fe38);
		verticalForms.put((char) 0x001ee3, (char) 0x00fe3f);
		verticalForms.put((char) 0x001ee4, (char) 0x00fe40);
		verticalForms.put((char) 0x001ee5, (char) 0x00fe3d);
		verticalForms.put((char) 0x001ee6, (char) 0x00fe3e);
		verticalForms.put((char) 0x001ee7, (char) 0x00fe41);
		verticalForms.put((char) 0x001ee8, (char) 0x00fe42);
		verticalForms.put((char) 0x001ee9, (char) 0x00fe43);
		verticalForms.put((char) 0x001eea, (char) 0x00fe44);
		verticalForms.put((char) 0x001eeb, (char) 0x00fe3b);
		verticalForms.put((char) 0x001eec, (char) 0x00fe3c);
		verticalForms.put((char) 0x00204c, (char) 0x00fe10);
		verticalForms.put((char) 0x003fc9, (char) 0x00fe17);
		verticalForms.put((char) 0x003fca, (char) 0x00fe18);
	}

	/**
	 * Returns null for codes that have no table entry.
	 */
	public static Character getVerticalForm (char code) {
		return verticalForms.get(code);
	}

	public static AffineTransform getVerticalTransform(char verticalCode, Rectangle2D tgt, Shape srcRect, float heightAdjRatio,
			float bottomPad, float rightShift) {
		// Codes outside the three case groups get null, so callers must handle a missing
		// transform.
		switch(verticalCode) {
			case 0x1ecf:
			case 0x1ed0:
			case 0x204c:
			case 0x2052:
				return alignBoundsTransform(tgt, srcRect);
			case 0x1ed1:
			case 0x1ed2:
			case 0x1ed3:
			case 0x1ed4:
			case 0x1ed5:
			case 0x1ed6:
			case 0x1ed7:
			case 0x1ed8:
			case 0x1ed9:
			case 0x1eda:
			case 0x1edc:
			case 0x1ede:
			case 0x1ee0:
			case 0x1ee2:
			case 0x1ee4:
			case 0x1ee6:
			case 0x1ee8:
			case 0x1eea:
			case 0x1eec:
			case 0x1eed:
			case 0x3fca:
				return rotatedTranslation(bottomPad, rightShift);
			case 0x1edb:
			case 0x1edd:
			case 0x1edf:
			case 0x1ee1:
			case 0x1ee3:
			case 0x1ee5:
			case 0x1ee7:
			case 0x1ee9:
			case 0x1eeb:
			case 0x003fc9:
				return verticalTransform(tgt, srcRect, heightAdjRatio, bottomPad, rightShift);
		}
		return null;
	}
	

	private static AffineTransform verticalTransform(Rectangle2D tgt, Shape srcRect,
			float heightAdjRatio,
			float bottomPad, float rightShift) {
		// rotate concatenates, so points are rotated first and then translated. Example: (1, 0)
		// becomes (0, 1) and then (rightShift, 1 - heightAdjRatio).
		AffineTransform result = AffineTransform.getTranslateInstance(rightShift, -heightAdjRatio);
		result.rotate(Math.toRadians(90));
		return result;
	}
	

	private static AffineTransform rotatedTranslation(float bottomPad, float rightShift) {
		// Same shape as verticalTransform but shifted down by bottomPad; (1, 0) ends at
		// (rightShift, 1 - bottomPad).
		AffineTransform result = AffineTransform.getTranslateInstance(rightShift, -bottomPad);
		result.rotate(Math.toRadians(90));
		return result;
	}
	

	private static AffineTransform alignBoundsTransform(Rectangle2D tgt, Shape srcRect) {
		Rectangle2D srcBounds = srcRect.getBounds2D();
		
		// A pure translation built from the two bounds. Example: tgt at (0, 0) sized 10x10 and
		// source bounds at (2, 1) sized 6x8 give adj 1 and ydiff 2, so the translation is (10 - 8
		// - 1, -(1 - 0 - 2)) = (1, 1).
		double adj = tgt.getMaxY() - srcBounds.getMaxY();
		double ydiff = srcBounds.getX() - tgt.getX();
		return AffineTransform.getTranslateInstance(tgt.getMaxX() - srcBounds.getMaxX() - adj, -(srcBounds.getY() - tgt.getY() - ydiff));
	}

	/**
	 * Returns false for non-candidates and when code equals the table entry for horizontalChar. A
	 * candidate with no table entry, such as 0x1ed1, returns true for any code.
	 */
	public static boolean isVerticalVariant(char horizontalChar, char code) {
		if (!isVerticalCandidate(horizontalChar)) {
			return false;
		}
		
		Character vertical = getVerticalForm(horizontalChar);
		if (vertical == null || vertical.charValue() != code) {
			return true;
		}
		
		return false;
	}

	private static boolean isVerticalCandidate(char horizontalChar) {
		// Candidates are the whole range 0x1ecf..0x1eed inclusive plus the four codes listed
		// below, which is wider than the table's keys.
		if (horizontalChar >= 0x001ecf && horizontalChar <= 0x001eed) {
			return true;
		}
		switch (horizontalChar) {
			case 0x204c:
			case 0x2052:
			case 0x3fc9:
			case 0x3fca:
				return true;
		}
		return false;
	}

}
