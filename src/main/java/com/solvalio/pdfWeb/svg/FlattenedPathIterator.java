/*
 * Builds a PathIterator that replays another path backwards. The constructor drains the source
 * once, stores its points in reversed order, and rebuilds the list of segment types for the
 * reversed direction. The iterator methods then walk those arrays with two cursors. The create
 * overloads ask a Shape for its iterator, optionally with a transform or a flatness, and wrap it.
 */
package com.solvalio.pdfWeb.svg;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.IllegalPathStateException;
import java.awt.geom.PathIterator;

/**
 * Iterates over the segments of a source path in reverse order.
 */
public class FlattenedPathIterator implements PathIterator
{
	private final int windingRule;
	private final double[] coords;
	private final int[] segmentTypes;
	/**
	 * The offset into coords of the current segment's first value; next keeps it in step with
	 * segmentIndex.
	 */
	private int coordIndex = 0;
	private int segmentIndex = 0;
	
	public FlattenedPathIterator(PathIterator source)
	{
		this(source, source.getWindingRule());
	}

	/**
	 * Reads the whole source path and stores its points and segment
	 * types in reverse order.
	 */
	public FlattenedPathIterator(PathIterator source, int windingRule)
	{
		this.windingRule = windingRule;

		double[] tmp = new double[16];
		int tsize = 0;
		int[] stemp = new int[8];
		int stsize = 0;
		boolean firsttime = true;

		double[] coordinates = new double[6];
		while (!source.isDone()) {
			// The segment type buffer starts at 8 entries and doubles whenever it is full.
			if (stsize == stemp.length) {
				int[] ntemp = new int[2 * stsize];
				System.arraycopy(stemp, 0, ntemp, 0, stsize);
				stemp = ntemp;
			}
			int segtype = stemp[stsize++] = source.currentSegment(coordinates);
			if (firsttime) {
				// The reversal below skips stemp[0] as the opening MOVETO, so any other first
				// segment is rejected here.
				if (segtype != SEG_MOVETO) {
					throw new IllegalPathStateException("missing initial moveto in path definition");
				}
				firsttime = false;
			}
			int count = 0;
			switch (segtype) {
				case SEG_MOVETO:
				case SEG_LINETO:
					count = 2; break;
				case SEG_QUADTO:
					count = 4; break;
				case SEG_CUBICTO:
					count = 6; break;
			}
			if (count > 0) {
				// Doubling once is enough, because tmp holds at least 16 values and a segment adds
				// at most 6.
				if (tsize + count > tmp.length) {
					double[] ntemp = new double[2 * tmp.length];
					System.arraycopy(tmp, 0, ntemp, 0, tmp.length);
					tmp = ntemp;
				}
				for (int i = 0; i < count; i++) {
					tmp[tsize++] = coordinates[i];
				}
			}
			source.next();
		}

		coords = new double[tsize];
		// Reverses whole point pairs, not single values: for points a, b, c in tmp, coords becomes
		// c, b, a, with each x still before its y.
		for (int i = (tsize / 2) - 1; i >= 0; i--) {
			coords[2 * i] = tmp[tsize - 2*i - 2];
			coords[2 * i + 1] = tmp[tsize - 2*i - 1];
		}

		segmentTypes = new int[stsize];
		if (stsize > 0) {
			boolean lastWasClose = false;
			int j = 0;
			// The reversed path opens with a MOVETO to the source's last point, and the source's
			// first MOVETO at index 0 is not read again. A CLOSE is held back and written just
			// before the next MOVETO or at the end, so that it closes the reversed subpath. For
			// example, the types MOVETO, LINETO, LINETO, CLOSE come out as MOVETO, LINETO, LINETO,
			// CLOSE.
			segmentTypes[j++] = SEG_MOVETO;
			for (int i = stsize - 1; i > 0; i--) {
				switch (stemp[i]) {
					case SEG_MOVETO:
						if (lastWasClose) {
							lastWasClose = false;
							segmentTypes[j++] = SEG_CLOSE;
						}
						segmentTypes[j++] = SEG_MOVETO;
						break;
					case SEG_CLOSE:
						lastWasClose = true;
						break;
					default:
						segmentTypes[j++] = stemp[i];
						break;
				}
			}
			if (lastWasClose) {
				segmentTypes[j] = SEG_CLOSE;
			}
		}
	}
	
	public static PathIterator create(Shape s) {
		return new FlattenedPathIterator(s.getPathIterator(null));
	}
	
	public static PathIterator create(Shape s, double flatness) {
		return new FlattenedPathIterator(s.getPathIterator(null, flatness));
	}
	
	public static PathIterator create(Shape s, AffineTransform at) {
		return new FlattenedPathIterator(s.getPathIterator(at));
	}
	
	public static PathIterator create(Shape s, AffineTransform at, double flatness) {
		return new FlattenedPathIterator(s.getPathIterator(at, flatness));
	}	
	
	public static PathIterator create(Shape s, int windingRule) {
		return new FlattenedPathIterator(s.getPathIterator(null), windingRule);
	}
	
	public static PathIterator create(Shape s, double flatness, int windingRule) {
		return new FlattenedPathIterator(s.getPathIterator(null, flatness), windingRule);
	}
	
	public static PathIterator create(Shape s, AffineTransform at, int windingRule) {
		return new FlattenedPathIterator(s.getPathIterator(at), windingRule);
	}
	
	public static PathIterator create(Shape s, AffineTransform at, double flatness, int windingRule) {
		return new FlattenedPathIterator(s.getPathIterator(at, flatness), windingRule);
	}

	/**
	 * Copies the current segment's values starting at coordIndex; the caller's array needs room
	 * for up to 6 values.
	 */
	public int currentSegment(double[] coords) {
		int segtype = segmentTypes[segmentIndex];
		int count = segmentCoordCount(segtype);
		if (count > 0) {
			System.arraycopy(this.coords, coordIndex, coords, 0, count);
		}
		return segtype;
	}

	public int currentSegment(float[] coords) {
		int segtype = segmentTypes[segmentIndex];
		int count = segmentCoordCount(segtype);
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				coords[i] = (float)this.coords[coordIndex+i];
			}
		}
		return segtype;
	}

	public int getWindingRule() {
		return windingRule;
	}

	public boolean isDone() {
		if (segmentIndex >= segmentTypes.length) {
			return true;
		}
		return false;
	}

	/**
	 * Advances past the current segment by moving coordIndex by its value count, which is 0 for
	 * CLOSE.
	 */
	public void next() {
		coordIndex += segmentCoordCount(segmentTypes[segmentIndex++]);
	}
	
	private static int segmentCoordCount(int segtype) {
		switch (segtype) {
			case SEG_MOVETO:
			case SEG_LINETO:
				return 2;
			case SEG_QUADTO:
				return 4;
			case SEG_CUBICTO:
				return 6;
			case SEG_CLOSE:
				return 0;
		}
		return 0;
	}
}
