package com.solvalio.pdf.icons;

import com.solvalio.pdf.io.FormXObjectWriter;

import java.awt.Color;

/**
 * An icon drawn as vector graphics into an appearance stream (the icons of text notes and file
 * attachments), scaled to its width and height.
 */
public interface Icon2 {

	public double getWidth();

	public double getHeight();

	/**
	 * Sets the fill colour; GridIcon always strokes in black.
	 */
	public void setColor(Color color);

	/**
	 * Draws the icon with the writer, at the origin, in its width and height.
	 */
	public void draw(FormXObjectWriter writer);
}
