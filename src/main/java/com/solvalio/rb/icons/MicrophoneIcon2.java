/*
 * Fills one closed outline made of nested rounded U-turns and, when withPlus is set, a plus sign
 * on its left that is separated from the outline by background-coloured bands. Paths use tenths of
 * a unit under a 1/10 scale, and the incoming transform is restored after drawing. The active
 * state chooses between fillColor, highlightColor and a theme-dependent colour for the plus, while
 * the inactive state fills both shapes with color.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class MicrophoneIcon2 extends BaseIcon {

	/**
	 * Each constructor sets at most one of withPlus and fillColor, so an instance has either the
	 * plus or a custom fill, never both.
	 */
	private boolean withPlus = false;
	private Color fillColor = null;
	
	public MicrophoneIcon2(int size) {
		this.size = size;
	}
	
	public MicrophoneIcon2(int size, boolean withPlus) {
		this.size = size;
		this.withPlus = withPlus;		
	}
	
	/**
	 * fillColor only replaces highlightColor in the active state; the inactive state still uses
	 * color.
	 */
	public MicrophoneIcon2(int size, Color fillColor) {
		this.size = size;
		this.fillColor = fillColor;
	}

	@Override
	public String cacheKey() {		
		return super.cacheKey() + (withPlus ? "Plus" : "");
	}

	@Override
	protected void paint(Graphics2D g, boolean active) {

		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g.getTransform());
		
		g.transform(new AffineTransform(1/10f, 0f, 0f, 1/10f, 0f, 0f));
				
		// Every band of the outline is 640 units wide, for example from x 7040 to 7680 on the
		// right side and from 3200 to 3840 on the left, so the filled path reads as a stroked
		// line.
		GeneralPath mic = new GeneralPath();
		mic.moveTo(5440, 320);
		mic.curveTo(6677, 320, 7680, 1323, 7680, 2560);
		mic.lineTo(7680, 7520);
		mic.curveTo(7680, 7608, 7608, 7680, 7520, 7680);
		mic.lineTo(7200, 7680);
		mic.curveTo(7112, 7680, 7040, 7608, 7040, 7520);
		mic.lineTo(7040, 2560);
		mic.curveTo(7040, 1676, 6324, 960, 5440, 960);
		mic.curveTo(4556, 960, 3840, 1676, 3840, 2560);
		mic.lineTo(3840, 8160);
		mic.curveTo(3840, 8779, 4341, 9280, 4960, 9280);
		mic.curveTo(5579, 9280, 6080, 8779, 6080, 8160);
		mic.lineTo(6080, 3840);
		mic.curveTo(6080, 3487, 5794, 3200, 5440, 3200);
		mic.curveTo(5087, 3200, 4800, 3487, 4800, 3840);
		mic.lineTo(4800, 6880);
		mic.curveTo(4800, 6968, 4728, 7040, 4640, 7040);
		mic.lineTo(4320, 7040);
		mic.curveTo(4232, 7040, 4160, 6968, 4160, 6880);
		mic.lineTo(4160, 3840);
		mic.curveTo(4160, 3133, 4733, 2560, 5440, 2560);
		mic.curveTo(6147, 2560, 6720, 3133, 6720, 3840);
		mic.lineTo(6720, 8160);
		mic.curveTo(6720, 9132, 5932, 9920, 4960, 9920);
		mic.curveTo(3988, 9920, 3200, 9132, 3200, 8160);
		mic.lineTo(3200, 2560);
		mic.curveTo(3200, 1323, 4203, 320, 5440, 320);
		mic.closePath();
		
		// A null fillColor falls back to highlightColor.
		g.setPaint(active ? (fillColor != null ? fillColor : highlightColor) : color);
		g.fill(mic);	
		
		if (withPlus) {
			// The plus spans x 0 to 5120 and y 4480 to 9600, centred on (2560, 7040), so its right
			// arm reaches into the outline's left band at x 3200.
			GeneralPath plusA = new GeneralPath();
			plusA.moveTo(0, 6400);
			plusA.lineTo(1920, 6400);
			plusA.lineTo(1920, 4480);
			plusA.lineTo(3200, 4480);
			plusA.lineTo(3200, 6400);
			plusA.lineTo(5120, 6400);
			plusA.lineTo(5120, 7680);
			plusA.lineTo(3200, 7680);
			plusA.lineTo(3200, 9600);
			plusA.lineTo(1920, 9600);
			plusA.lineTo(1920,7680);
			plusA.lineTo(0, 7680);
			plusA.closePath();
						
			g.setPaint(active ? (isDarkTheme() ? highlightColor : new Color(0x76A797)) : color);
			g.fill(plusA);
			
			// outline around the plus sign, painted in the background color
			GeneralPath plusB = new GeneralPath();
			plusB.moveTo(0, 6400);
			plusB.lineTo(1920, 6400);
			plusB.lineTo(1920, 4480);
			plusB.lineTo(1280, 4480);
			plusB.lineTo(1280, 5760);
			plusB.lineTo(0, 5760);
			plusB.closePath();
			
			plusB.moveTo(1920, 4480);
			plusB.lineTo(3200, 4480);
			plusB.lineTo(3200, 3840);
			plusB.lineTo(1920, 3840);
			plusB.closePath();
			
			plusB.moveTo(3200, 4480);
			plusB.lineTo(3200, 6400);
			plusB.lineTo(5120, 6400);
			plusB.lineTo(5120, 5760);
			plusB.lineTo(3840, 5760);
			plusB.lineTo(3840, 4480);
			plusB.closePath();
			
			plusB.moveTo(5120, 6400);
			plusB.lineTo(5120, 7680);
			plusB.lineTo(5760, 7680);
			plusB.lineTo(5760, 6400);
			plusB.closePath();
			
			plusB.moveTo(5120, 7680);
			plusB.lineTo(3200, 7680);
			plusB.lineTo(3200, 9600);
			plusB.lineTo(3840, 9600);
			plusB.lineTo(3840, 8320);
			plusB.lineTo(5120, 8320);
			plusB.closePath();
			
			g.setPaint(g.getBackground());
			g.fill(plusB);
		}
		
		g.setTransform(stack.pop());		
	}

}
