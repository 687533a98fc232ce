/*
 * A built, drawable element: draw renders it into a Graphics2D, and it carries a settable
 * position, a drawing size, child nodes and bounds.
 */
package com.solvalio.shapes;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

public interface DrawingNode {

	public void draw(Graphics2D g2d);

	public float getX();

	public float getY();

	public void setX(float x);

	public void setY(float y);

	public float getDrawingWidth();

	public float getDrawingHeight();

	public List<DrawingNode> getDrawingChildren();

	Rectangle2D getBounds();
}
