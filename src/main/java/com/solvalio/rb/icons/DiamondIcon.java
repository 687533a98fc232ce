/*
 * Draws a rounded diamond outline with a small circle in its top-left corner and, when withPlus is
 * set, a plus sign in the lower right that is cut free of the outline by background-coloured
 * bands. Coordinates are in tenths of a unit and are scaled by 1/10 inside paint. The caller's
 * transform is saved before drawing and restored after it.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DiamondIcon extends BaseIcon {

	/**
	 * Set only through the two-argument constructor, and also read by cacheKey.
	 */
	private boolean withPlus = false;
	
	public DiamondIcon(int size) {
		this.size = size;
	}
	
	public DiamondIcon(int size, boolean withPlus) {
		this.size = size;
		this.withPlus = withPlus;
	}

	@Override
	public String cacheKey() {		
		// Appending "Plus" gives the plus and plain variants different keys.
		return super.cacheKey() + (withPlus ? "Plus" : "");
	}

	@Override
	protected void paint(Graphics2D g, boolean active) {

		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g.getTransform());
		
		g.transform(new AffineTransform(1/10f, 0f, 0f, 1/10f, 0f, 0f));
				
		// The path has three subpaths: the outer outline (x and y from 1280 to about 9160), a
		// rotated square inside it, and a circle of radius 640 centred on (2560, 2560) built from
		// four curves. How they overlap is settled by the path's winding rule.
		GeneralPath diamond = new GeneralPath();
		diamond.moveTo(1280, 4635);
		diamond.lineTo(1280, 1920);
		diamond.curveTo(1280, 1568, 1568, 1280, 1920, 1280);
		diamond.lineTo(4635, 1280);
		diamond.curveTo(4812, 1280, 4963, 1343, 5088, 1467);
		diamond.lineTo(8973, 5353);
		diamond.curveTo(9223, 5602, 9223, 6009, 8973, 6258);
		diamond.lineTo(6258, 8973);
		diamond.curveTo(6009, 9223, 5602, 9223, 5353, 8973);
		diamond.lineTo(1467, 5088);
		diamond.curveTo(1343, 4963, 1280, 4812, 1280, 4635);
		diamond.closePath();
		diamond.moveTo(2185, 4900);
		diamond.lineTo(5805, 8521);
		diamond.lineTo(8521, 5805);
		diamond.lineTo(4900, 2185);
		diamond.lineTo(2185, 4900);
		diamond.closePath();
		diamond.moveTo(2560, 1920);
		diamond.curveTo(2207, 1920, 1920, 2207, 1920, 2560);
		diamond.curveTo(1920, 2913, 2207, 3200, 2560, 3200);
		diamond.curveTo(2913, 3200, 3200, 2913, 3200, 2560);
		diamond.curveTo(3200, 2207, 2913, 1920, 2560, 1920);
		diamond.closePath();		
		
		g.setPaint(active ? highlightColor : color);
		g.fill(diamond);	
		
		if (withPlus) {
			// The plus spans x 5120 to 10240 and y 4480 to 9600, with arms 1280 wide, centred on
			// (7680, 7040).
			GeneralPath plusA = new GeneralPath();
			plusA.moveTo(5120, 6400);
			plusA.lineTo(7040, 6400);
			plusA.lineTo(7040, 4480);
			plusA.lineTo(8320, 4480);
			plusA.lineTo(8320, 6400);
			plusA.lineTo(10240, 6400);
			plusA.lineTo(10240, 7680);
			plusA.lineTo(8320, 7680);
			plusA.lineTo(8320, 9600);
			plusA.lineTo(7040, 9600);
			plusA.lineTo(7040,7680);
			plusA.lineTo(5120, 7680);
			plusA.closePath();
		
			// The colour choice is the reverse of MicrophoneIcon2: here the dark theme uses
			// highlightColor.
			g.setPaint(active ? (isDarkTheme() ? highlightColor : new Color(0x76A797)) : color);
			g.fill(plusA);
			
			// outline around the plus sign, painted in the background color
			GeneralPath plusB = new GeneralPath();
			plusB.moveTo(5120, 6400);
			plusB.lineTo(7040, 6400);
			plusB.lineTo(7040, 4480);
			plusB.lineTo(6400, 4480);
			plusB.lineTo(6400, 5760);
			plusB.lineTo(5120, 5760);
			plusB.closePath();
			
			plusB.moveTo(7040, 4480);
			plusB.lineTo(8320, 4480);
			plusB.lineTo(8320, 3840);
			plusB.lineTo(7040, 3840);
			plusB.closePath();
			
			plusB.moveTo(8320, 4480);
			plusB.lineTo(8320, 6400);
			plusB.lineTo(10240, 6400);
			plusB.lineTo(10240, 5760);
			plusB.lineTo(8960, 5760);
			plusB.lineTo(8960, 4480);
			plusB.closePath();
			
			plusB.moveTo(5120, 6400);
			plusB.lineTo(4480, 6400);
			plusB.lineTo(4480, 7680);
			plusB.lineTo(5120, 7680);
			plusB.closePath();
			
			plusB.moveTo(5120, 7680);
			plusB.lineTo(7040, 7680);
			plusB.lineTo(7040, 9600);
			plusB.lineTo(6400, 9600);
			plusB.lineTo(6400, 8320);
			plusB.lineTo(5120, 8320);
			plusB.closePath();
			
			g.setPaint(g.getBackground());
			g.fill(plusB);
		}
		
		g.setTransform(stack.pop());		
		
	}

}
