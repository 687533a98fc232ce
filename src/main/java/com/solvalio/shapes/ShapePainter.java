/*
 * Paints a given Shape onto a Graphics2D; DEFAULT is a single shared NoopPainter.
 */
package com.solvalio.shapes;

import java.awt.Graphics2D;
import java.awt.Shape;

public interface ShapePainter {

	public static final ShapePainter DEFAULT = new NoopPainter();

	void paint(Shape s, Graphics2D g);

}
