/*
 * Turns quadrilaterals into ranges of page text and extracts their text. For each quad it
 * hit-tests the midpoints of its two ends to get a start and an end position, orders the pair, and
 * hands it to page.addRange. getText later runs one collector over every stored range, so the text
 * of all segments ends up in a single buffer.
 */
package com.solvalio.pdf.textflow;

import com.solvalio.util.LicenseValidator;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class QuadTextBuilder {
	private List<ContentElement.Position2 []> segments;
	private PageText page;

	public QuadTextBuilder(PageText page, Vector<Point2D[]> pointSet) {
		segments = new ArrayList<ContentElement.Position2[]>();
		this.page = page;
		addQuadrilaterals(pointSet);
	}

	private void addQuadrilaterals(Vector<Point2D[]> quadrilaterals) {
		for (Point2D [] quad: quadrilaterals) {
			addQuadrilateral(quad);
		}
	}

	private void addQuadrilateral(Point2D[] quad) {
		Point2D left = quad[0];
		Point2D leftRight = quad[1];
		Point2D right = quad[2];
		Point2D rightLeft = quad[3];
		// The start is the midpoint of points 0 and 2, the end that of points 1 and 3. For
		// example, points (0,10) and (0,0) give a start of (0,5).
		java.awt.geom.Point2D.Double startPoint = new Point2D.Double((left.getX() + right.getX()) / 2, (left.getY() + right.getY()) / 2);
		java.awt.geom.Point2D.Double endPoint = new Point2D.Double((leftRight.getX() + rightLeft.getX()) / 2, (leftRight.getY() + rightLeft.getY()) / 2);
		ContentElement.Position2 start = page.hitTestPoint(startPoint.getX(), startPoint.getY(), false);
		// The end uses hitTestLastPoint, while the start uses hitTestPoint.
		ContentElement.Position2 end = page.hitTestLastPoint(endPoint.getX(), endPoint.getY(), false);

		// now calculate the start and end of the span
		ContentElement.Position2 []segment = end.isBefore(start) ? new ContentElement.Position2[] { end, start } : new ContentElement.Position2[] { start, end };
		
		// and add the segment	
		page.addRange(segments, segment);
	}

	public String getText() {
		FontDescriptor fd = new FontDescriptor(FontDescriptor.LINE_SEPARATOR, FontDescriptor.LINE_SEPARATOR, FontDescriptor.LINE_SEPARATOR, " ");
		ContentElement.FontTextCollector tc = new ContentElement.FontTextCollector(fd);

		for (ContentElement.Position2 []pos: segments) {
			try {
				// A range that fails extraction is skipped; its stack trace prints only in debug
				// mode.
				page.process(tc, pos[0], pos[1]);
			} catch (Element2.ExtractionException e) {
				if (LicenseValidator.isDebugEnabled())
					e.printStackTrace();
			}
		}
		
		return tc.buffer.toString();
	}
}
