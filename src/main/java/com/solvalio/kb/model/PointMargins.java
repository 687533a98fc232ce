/*
 * Exposes a LengthSet's margin values as a MarginProvider in points, multiplying each stored value
 * by 72 when it is read, with nothing cached.
 */
package com.solvalio.kb.model;

import com.solvalio.ooxml.LengthSet;
import com.solvalio.sheet.MarginProvider;

public class PointMargins implements MarginProvider {
	private LengthSet source;

	public PointMargins(LengthSet source) {
		this.source = source;
	}

	// inches to points
	@Override
	public float getTop() {
		// For example, a stored 0.75 becomes 0.75 * 72 = 54 points; the product is computed in
		// double and narrowed to float.
		return (float) (source.getLeftMargin() * 72.0);
	}

	@Override
	public float getBottom() {
		return (float) (source.getRightMargin() * 72.0);
	}

	@Override
	public float getLeft() {
		return (float) (source.getTopMargin() * 72.0);
	}

	@Override
	public float getRight() {
		return (float) (source.getBottomMargin() * 72.0);
	}

	@Override
	public float getHeader() {
		return (float) (source.getGutter() * 72.0);
	}

	@Override
	public float getFooter() {
		return (float) (source.getHeaderDistance() * 72.0);
	}

}
