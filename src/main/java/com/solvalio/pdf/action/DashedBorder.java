package com.solvalio.pdf.action;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * Border drawn as a dashed line of the given color.
 */

class DashedBorder implements Border{
	
	int thickness = 1;
	int dashLength = 4;
	int gapLength = 4;

	Color color;
	
	public DashedBorder(){
		this(Color.black);
	}
	
	public DashedBorder(Color color){
		this.color = color;
	}
	
	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height){
		Insets insets = getBorderInsets(c);
		g.setColor(color);
			
		// Integer division happens before Math.round, so any fraction is dropped. For example, a
		// width of 10 gives 2 dashes.
		int dashes = Math.round(width/dashLength);
		int gaps = Math.round(height/gapLength);
		
		// The step of 2 leaves a gap of one dash length between segments. The last segment may run
		// past the width.
		for (int i = 0; i <= dashes; i += 2){
			int xLoc = x + dashLength * i;
			g.fillRect(xLoc, y, dashLength, thickness);
			// The bottom and right edges are drawn inside the insets, so they stay within the
			// border area.
			g.fillRect(xLoc, y + height - insets.bottom, dashLength, thickness);
		}
		
		for (int i = 0; i <= gaps; i += 2){ 
			int yLoc = y + gapLength * i;
			g.fillRect(x, yLoc, thickness, gapLength);
			g.fillRect(x + width - insets.right, yLoc, thickness, gapLength);
		}
	}
	
	/**
	 * Returns the insets of the border.
		@param c the component for which this border insets value applies
	 */
	@Override
	public Insets getBorderInsets(Component c){
		return new Insets(thickness, thickness, thickness, thickness);
	}

	/**
	 * Returns whether or not the border is opaque.
	 * If the border is opaque, it is responsible for filling in it's own background when painting.
	 */
	@Override
	public boolean isBorderOpaque(){
		return false;
	}
}
