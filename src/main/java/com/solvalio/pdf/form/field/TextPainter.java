/*
 * Draws a string at a position on a Graphics2D and reports blankness.
 */
package com.solvalio.pdf.form.field;

import java.awt.Graphics2D;

public interface TextPainter {
	public void drawText(Graphics2D g2d, double x, double y, String text);
	
	public boolean isBlank();
}
