package com.solvalio.pdf.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.annotations.PathPoints;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

/**
 * The ink list of an ink (pencil) annotation: it is written back to the PDF only when it reports
 * changes, so moving a point or adding a path must be seen as a change.
 */
public class PointListGroupTest {

	/**
	 * One two-point path with the group flag and the path flag both cleared, matching the state
	 * right after the ink list has been written.
	 */
	private static PointListGroup savedGroup() {
		PointListGroup group = new PointListGroup();
		PathPoints path = group.addNewPath();
		path.addPoint(10, 20);
		path.addPoint(30, 40);
		// as after writing the ink list: nothing left to save
		group.setModified(false);
		// The path keeps its own flag. If only the group flag were cleared, hasChanges would still
		// report the points added above.
		path.setModified(false);
		return group;
	}

	@Test
	public void savedGroupHasNoChanges() {
		assertFalse(savedGroup().hasChanges());
	}

	@Test
	public void movingAPointIsAChange() {
		PointListGroup group = savedGroup();
		Point2D p = group.getPath(0).getPoint(1);
		// The point is changed in place through the returned object, not through a setter, and the
		// group must still see it.
		p.setLocation(35, 45);
		assertTrue(group.hasChanges());
		assertEquals(35, group.getPath(0).getPoint(1).getX(), 0.0);
		assertEquals(45, group.getPath(0).getPoint(1).getY(), 0.0);
	}

	@Test
	public void clearingTheGroupFlagKeepsAChangedPath() {
		PointListGroup group = savedGroup();
		group.getPath(0).addPoint(50, 60);
		// hasChanges also checks each path, so clearing the group flag alone does not hide the
		// added point.
		group.setModified(false);
		assertTrue(group.hasChanges());
	}

	@Test
	public void removingAPathIsAChange() {
		PointListGroup group = savedGroup();
		group.removePath(0);
		assertEquals(0, group.size());
		assertTrue(group.hasChanges());
	}
}
