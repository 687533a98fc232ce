/*
 * Fills one closed nine-point polygon after shrinking its design coordinates to a tenth. It paints
 * the polygon in the icon color while the pointer is in and in the default color otherwise, then
 * puts the caller's transform back.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class BoltIcon extends BaseIcon {
	
	 /**
     * Initializes the icon.
     */
	public BoltIcon(int size) {
		this.size = size;
	}
	
	/**
	 * Also sets the color used for the pointer-in fill.
	 */
	public BoltIcon(int size, Color iconColor) {
		this.size = size;
		this.color = iconColor;
	}
	
	@Override
	protected void paint(Graphics2D g2d, boolean bPointerIn) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		AffineTransform baseTransform = g2d.getTransform();
		transforms.push(baseTransform);
		
		
		// Design point (9600, 1600) lands at (960, 160).
		AffineTransform scaleTransform = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);
		g2d.transform(scaleTransform);

	    GeneralPath gp = new GeneralPath();
		gp.moveTo(1920, 4864);
		gp.lineTo(1920, 7360);
		gp.lineTo(8640, 640);
		gp.lineTo(9600, 1600);
		gp.lineTo(2880, 8320);
		gp.lineTo(5376, 8320);
		gp.lineTo(5376, 9600);
		gp.lineTo(640, 9600);
		gp.lineTo(640, 4864);
		
		gp.closePath();
		
		g2d.setPaint(bPointerIn ? color : defaultColor);
		g2d.fill(gp);
		g2d.setTransform(transforms.pop());
		
	}

}
