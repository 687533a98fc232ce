/*
 * Supplies a group's children, rotation, flips, placement bounds and the layout bounds in which
 * its children's coordinates are given.
 */
package com.solvalio.shapes;

import java.awt.geom.Rectangle2D;
import java.util.List;

public interface GroupSource {

	List<? extends FigureSource> getChildren();

	boolean isFlippedVertical();

	boolean isFlippedHorizontal();

	Rectangle2D getFigureBounds();

	Rectangle2D getLayoutBounds();

	float getRotation();

}
