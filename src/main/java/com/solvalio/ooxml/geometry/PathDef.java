/*
 * One drawable path: its ordered segments, the size of its coordinate space, and whether it is
 * filled and stroked.
 */
package com.solvalio.ooxml.geometry;

import java.awt.geom.Point2D;
import java.util.List;

public interface PathDef {
	List<PathSegment> getSegments();

	Point2D getSize();

	boolean isFilled();

	boolean isStroked();
}
