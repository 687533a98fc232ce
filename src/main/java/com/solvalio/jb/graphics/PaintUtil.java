package com.solvalio.jb.graphics;

import java.awt.GradientPaint;

/**
 * Comparisons of paints that have no value equality of their own.
 */
public final class PaintUtil {

	private PaintUtil() {
	}

	/**
	 * @return true when both gradients have the same end points, colours and cyclic setting
	 */
	public static boolean sameGradient(GradientPaint g1, GradientPaint g2) {
		// The same object, or both null, counts as equal.
		if (g1 == g2)
			return true;
		if (g1 == null || g2 == null)
			return false;
		// GradientPaint has no equals of its own, so each point, colour and the cyclic flag are
		// compared by value.
		return g1.getPoint1().equals(g2.getPoint1()) && g1.getPoint2().equals(g2.getPoint2()) && g1.getColor1().equals(g2.getColor1())
				&& g1.getColor2().equals(g2.getColor2()) && g1.isCyclic() == g2.isCyclic();
	}
}
