/*
 * Fills one closed twelve-point polygon at a tenth of its design size, in the icon color while the
 * pointer is in and the default color otherwise, then restores the caller's transform.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class HookIcon extends BaseIcon {
	
	 /**
     * Initializes the icon.
     */
	public HookIcon(int size) {
		this.size = size;
	}
	
	/**
	 * Also sets the color used for the pointer-in fill.
	 */
	public HookIcon(int size, Color iconColor) {
		this.size = size;
		this.color = iconColor;
	}
	
	@Override
	protected void paint(Graphics2D g2d, boolean bPointerIn) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		AffineTransform baseTransform = g2d.getTransform();
		transforms.push(baseTransform);
		// Design point (7085, 1920) lands at (708.5, 192).
		AffineTransform scaleTransform = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);
		g2d.transform(scaleTransform);
		GeneralPath gp = new GeneralPath();
		gp.moveTo(2560, 6445);
		gp.lineTo(2560, 3795);
		gp.lineTo(4435, 1920);
		gp.lineTo(7085, 1920);
		gp.lineTo(7085, 640);
		gp.lineTo(3905, 640);
		gp.lineTo(1280, 3265);
		gp.lineTo(1280, 6975);
		gp.lineTo(3905, 9600);
		gp.lineTo(6530, 6975);
		gp.lineTo(5610, 6055);
		gp.lineTo(3905, 7920);
		gp.closePath();
		
		g2d.setPaint(bPointerIn ? color : defaultColor);
		g2d.fill(gp);
		// Pops the saved transform so the scale does not carry over to the caller.
		g2d.setTransform(transforms.pop());
		
		
		
	}
	
	

}
