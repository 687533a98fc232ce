/*
 * Contract for a source that builds a drawing node from a shape context and reports its bounds and
 * visibility.
 */
package com.solvalio.shapes;

import com.solvalio.office.OfficeException;

import java.awt.geom.Rectangle2D;

public interface FigureSource
{
	public DrawingNode build( ShapeContext ctx ) throws OfficeException;

	public Rectangle2D getBounds();
	
	public boolean isVisible();
}
