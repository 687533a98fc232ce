/*
 * Draws a red placeholder for a barcode: a rectangle of the given width and height crossed by both
 * diagonals, with a fixed message centred in it. drawPlaceholder can also be called directly, and
 * it puts the caller's Graphics2D state back as it found it.
 */
package com.solvalio.pdf.form.field;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

/**
 * 
 * Barcode fallback rendering. Draws a crossed-out placeholder box with a
 * message stating that the barcode library is missing.
 * 
 *
 */
public class BarcodeFallbackRenderer implements TextPainter {
	
	private static String MISSING_MESSAGE = "Barcode library missing"; //$NON-NLS-1$

	
	public static Stroke OUTLINE_STROKE = new BasicStroke(0.5F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
    public static Font LABEL_FONT = new Font("Arial", Font.BOLD, 3); //$NON-NLS-1$
    
    @Override
    public boolean isBlank(){
    	return false;
    }


	
	@Override
	public void drawText(Graphics2D g, double w, double h, String text) {
		// The text argument is ignored, so the fixed message is drawn whatever text is passed.
		drawPlaceholder(g, w, h, MISSING_MESSAGE);
	}


	public static void drawPlaceholder(Graphics2D g, double w, double h, String text) {
		Color c = g.getColor();
		Stroke st = g.getStroke();
		AffineTransform af = g.getTransform();
		Font fn = g.getFont();
		try{
			g.setColor(Color.red);
			g.setStroke(OUTLINE_STROKE);
			
			g.setFont(LABEL_FONT);
			
	        g.drawRect(0, 0, (int) w, (int) h);
	        g.drawLine(0, 0, (int) w, (int) h);
	        g.drawLine(0, (int) h, (int) w, 0);
	        // For w 100 and a string 40 units wide, x is (100 - 40) / 2 = 30; the baseline sits at
	        // h / 2.
	        g.drawString(text, (int) ((w - g.getFontMetrics(LABEL_FONT).stringWidth(text)) / 2), (int) (h / 2));
		}finally{
			g.setColor(c);
			g.setStroke(st);
			g.setTransform(af);
			g.setFont(fn);
		}
	}





}
