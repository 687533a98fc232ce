package com.solvalio.pdf.annotations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

/**
 * The vertices of a polygon or polyline annotation: the Vertices entry is rewritten on save only
 * when the path reports a change, so the vertex moves done by the undo/redo commands must count.
 */
public class PathPointsTest {

	/**
	 * An open two-point path with its flag cleared, as after a save.
	 */
	private static PathPoints savedPath() {
		PathPoints path = new PathPoints();
		path.addPoint(10, 20);
		path.addPoint(30, 40);
		path.setModified(false);
		return path;
	}

	@Test
	public void movingAVertexMarksThePathModified() {
		PathPoints path = savedPath();
		// getPoint returns the live point, as the move below shows. Without the clone, the undo
		// value would move too.
		Point2D old = (Point2D) path.getPoint(1).clone();

		path.getPoint(1).setLocation(new Point2D.Double(5, 6));
		assertTrue(path.isModified());
		assertEquals(5, path.getPoint(1).getX());

		// undo puts the old location back; the path stays modified until it is saved again
		path.setModified(false);
		// Moving a point back to where it was still counts as a change. The flag is not cleared
		// just because the saved values come back.
		path.getPoint(1).setLocation(old);
		assertTrue(path.isModified());
		assertEquals(30, path.getPoint(1).getX());
		assertEquals(40, path.getPoint(1).getY());
	}

	@Test
	public void closingChangesOnlyWhenTheStateChanges() {
		PathPoints path = savedPath();
		// The saved path is open, so setClosed(false) changes nothing and must not set the flag.
		path.setClosed(false);
		assertFalse(path.isModified());
		path.setClosed(true);
		assertTrue(path.isModified());
		assertTrue(path.isClosed());
	}
}
