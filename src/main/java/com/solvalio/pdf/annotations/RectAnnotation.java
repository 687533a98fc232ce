/*
 * Free-text annotation that also carries its own rectangle and an array of insets, each with a
 * getter and a setter.
 */
package com.solvalio.pdf.annotations;

import java.awt.geom.Rectangle2D;

public interface RectAnnotation extends FreeTextAnnotation {

	public void setRectBounds(Rectangle2D calculateBounds);
	
	public Rectangle2D getRectBounds();
	
	public void setRectInsets(double[] rectInsets);

	public double[] getRectInsets();
	

}
