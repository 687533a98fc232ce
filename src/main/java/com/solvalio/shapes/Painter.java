/*
 * Something that draws itself onto a Graphics2D in the current coordinate space.
 */
package com.solvalio.shapes;

import java.awt.Graphics2D;

public interface Painter
{
	/**
	 * Shared painter that AbstractFigure.build starts from and keeps when no outline, shape or
	 * fill applies.
	 */
	Painter EMPTY = new NoOpShapeRenderer();
	
	void paint( Graphics2D g );
}
