/*
 * Draws three bars standing on an L-shaped axis as one path in a 10240-unit reference square, then
 * scales and flips that path into the icon's width and height for a FormXObjectWriter. The size
 * comes from the constructor and the fill colour from setColor, and draw reads both each time it
 * is called.
 */
package com.solvalio.pdf.icons;

import com.solvalio.pdf.io.FormXObjectWriter;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class BarChartIcon implements Icon2 {
	
	private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	
	private static final float LINE_WIDTH = 0.75f;

	private double width;
	private double height;
	private Color color;
	
	public BarChartIcon(double width, double height) {
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void setColor(Color c) {
		color = c;
	}
	
	@Override
	public void draw(FormXObjectWriter xobj) {
		
		// three bars followed by the L-shaped axis
		GeneralPath bcPath = new GeneralPath();
	 	// All three bars end at y 8960, the axis's top edge, so after the flip they stand on it;
	 	// their heights are 6667.5, 5011.6 and 3720 units.
	 	bcPath.moveTo(2240f, 2292.481f);
    	bcPath.lineTo(3840f, 2292.481f);
        bcPath.lineTo(3840f, 8960f);
        bcPath.lineTo(2240f, 8960f);	        	
    	bcPath.closePath();
    	bcPath.moveTo(7360f, 5240f);
    	bcPath.lineTo(8960f, 5240f);
    	bcPath.lineTo(8960f, 8960f);
    	bcPath.lineTo(7360f, 8960f);
		bcPath.closePath();
	 	bcPath.moveTo(4800f, 3948.3555f);
	 	bcPath.lineTo(6400f, 3948.3555f);
    	bcPath.lineTo(6400f, 8960f);
    	bcPath.lineTo(4800f, 8960f);	        	
    	bcPath.closePath();
    	bcPath.moveTo(1280f, 8960f);
    	bcPath.lineTo(9650f, 8960f);
    	bcPath.lineTo(9650f, 9650f);
    	bcPath.lineTo(1280f, 9650f);
    	bcPath.lineTo(640f, 9650f);
    	bcPath.lineTo(640f, 8960f);
    	bcPath.lineTo(640f, 1280f);
     	bcPath.lineTo(1280f, 1280f);
    	bcPath.closePath();
        
    	// compute the transform and scale factor
		AffineTransform transform = new AffineTransform(1, 0, 0, -1, 0, height);
		// The smaller ratio keeps the square shape: for width 40 and height 20, sb is 20/10240, so
		// the chart is 20 by 20 and the extra width stays empty.
		double sb = Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT);
        transform.scale(sb, sb);        
		
        // flip and scale the path into the icon's bounds
        Shape t = transform.createTransformedShape(bcPath);
        
		xobj.setLineWidth(LINE_WIDTH);
		
		// fill the path
		xobj.setFillColor(color);
		
		// stroke the path
        xobj.setStrokeColor(Color.black);

		xobj.drawShape(t);
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public double getHeight() {
		return height;
	}

}
