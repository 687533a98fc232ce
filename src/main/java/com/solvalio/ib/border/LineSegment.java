/*
 * Adds a horizontal run (start plus extent) and grid indices to CellBorder, and absorbs a
 * following segment that begins within 0.01 of this one's end and matches by sameAs.
 */
package com.solvalio.ib.border;

import java.awt.Color;

public abstract class LineSegment extends CellBorder {
	protected int firstIndex;
	protected int lastIndex;
	protected int styleIndex;
	protected float extent;

	protected LineSegment(Color c, float ps, float w, float off, float l, int s, int f, int t, int j, CellBorderGrid g) {
		super(c, ps, w, l, s, g);
		firstIndex = f;
		lastIndex = t;
		styleIndex = j;
		extent = off;
	}

	public float getStart() {
		return start;
	}

	public float getEnd() {
		return start + extent;
	}

	// Joins a segment that starts where this one ends and looks the same.
	@Override
	public boolean canMerge(CellBorder b) {
		if (b instanceof LineSegment) {
			LineSegment lb = (LineSegment) b;
			if (Math.abs(lb.getStart() - getEnd()) < 0.01D && sameAs(b)) {
				extendTo(lb);
				return true;
			}
		}
		
		return false;
	}

	private void extendTo(LineSegment seg) {
		// Example: start 10, extent 5, other ending at 19 gives extent 9; styleIndex follows the
		// absorbed segment.
		extent = seg.getEnd() - getStart();
		styleIndex = seg.styleIndex;
	}
}
