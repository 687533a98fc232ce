package com.solvalio.pdf.util.geom;

import com.solvalio.pdf.layer.geometry.BezierFitter.CubicSegment;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins fitted cubic segments (from BezierFitter.fitCurve) into as few paths as possible: a
 * segment that starts within the gap tolerance of the previous segment's end continues the
 * current path, any other starts a new one.
 */
public class PathSimplifier {

	/**
	 * One continuous run of cubic segments.
	 */
	public static class SimplifiedPath {
		private final GeneralPath path = new GeneralPath();
		private Point2D end;

		SimplifiedPath(CubicSegment first) {
			// A path starts at its first segment's start. Joined segments drop their own start and
			// curve on from the previous end, which closes gaps of up to maxGap.
			path.moveTo(first.start.x, first.start.y);
			add(first);
		}

		void add(CubicSegment seg) {
			path.curveTo(seg.control1.x, seg.control1.y, seg.control2.x, seg.control2.y, seg.end.x, seg.end.y);
			end = seg.end;
		}

		Point2D getEnd() {
			return end;
		}

		public GeneralPath getPath() {
			return path;
		}
	}

	/**
	 * @param segments the fitted segments, in drawing order
	 * @param maxGap   the largest distance between one segment's end and the next one's start
	 *                 that still joins them into one path
	 */
	public static List<SimplifiedPath> simplify(List<CubicSegment> segments, double maxGap) {
		List<SimplifiedPath> paths = new ArrayList<SimplifiedPath>();
		SimplifiedPath current = null;
		for (CubicSegment seg : segments) {
			// Only the current path's end is compared, so a segment near an older path still
			// starts a new one. A maxGap of 0 joins only exact matches, and a negative one joins
			// nothing. An empty list gives no paths.
			if (current != null && current.getEnd().distance(seg.start) <= maxGap) {
				current.add(seg);
			} else {
				current = new SimplifiedPath(seg);
				paths.add(current);
			}
		}
		return paths;
	}
}
