/*
 * Lets shape types report their bounding rectangle in one common way.
 */
package com.solvalio.word.reader.shape;

import java.awt.geom.Rectangle2D;

public interface Bounded {
	
	public Rectangle2D getBounds();

}
