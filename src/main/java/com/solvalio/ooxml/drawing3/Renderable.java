/*
 * Something that paints onto a Graphics2D and reports its width and height.
 */
package com.solvalio.ooxml.drawing3;

import java.awt.Graphics2D;

public interface Renderable
{
	public abstract void paint(Graphics2D g);

	public abstract float getWidth();
	public abstract float getHeight();
}
