/*
 * Plain holder for a frame's bounding rectangle and two placement flags.
 */
package com.solvalio.layout2;

import java.awt.geom.Rectangle2D;

public class FrameBounds {
	public Rectangle2D bounds;
	public boolean fitsPage;
	public boolean clipped;
}
