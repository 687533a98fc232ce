/*
 * Contract for a figure that builds its drawing node for given bounds and scale factors, and
 * reports its own bounds and rotation.
 */
package com.solvalio.shapes;

import com.solvalio.office.OfficeException;

import java.awt.geom.Rectangle2D;

public interface Figure
{
	DrawingNode build( ShapeContext ctx, Rectangle2D bounds, float sx, float sy ) throws OfficeException;
	
	Rectangle2D getFigureBounds();
	
	float getRotation();
}
