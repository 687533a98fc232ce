/*
 * Paints a framed text field with a cursor and, when tabOrdered is true, a second field below it
 * and a number tab at the right of each, in path coordinates scaled by one tenth. The caller's
 * transform is pushed on a stack and popped at the end; the tabOrdered variant also shifts the
 * drawing up so the taller two-field picture fits. Frames and tabs use color on hover, the cursor
 * highlightColor, and disabledColor without hover, while cacheKey keeps the two variants apart.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.util.LicenseValidator;

public class TabOrderIcon extends BaseIcon {

	/**
	 * Set only at construction; it changes the shapes drawn, the vertical shift, the badge offset
	 * and the cache key.
	 */
	private boolean tabOrdered = false;
	
	public TabOrderIcon(int size) {
		super.size = size;
	}

	public TabOrderIcon(int size, boolean tabOrdered) {
		super.size = size;
		this.tabOrdered = tabOrdered;
	}

	@Override
	public String cacheKey() {
		// The suffix keeps the tabOrdered variant's key different from the plain variant's, since
		// the two paint different pictures.
		return super.cacheKey() + (tabOrdered ? "TabOrder" : "");
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.rb.icons.BaseIcon#paint(java.awt.Graphics2D, boolean)
	 */
	@Override
	protected void paint(Graphics2D g, boolean hover) {
		LinkedList<AffineTransform> ll = new LinkedList<AffineTransform>();
		ll.push(g.getTransform());

		// The −256 translation applies after the scale, so a path y maps to 0.1·y − 256: the top
		// frame starts at 64 instead of 320, and the second frame's bottom at 12260 lands at 970
		// rather than 1226.
		g.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, tabOrdered? -256 : 0));
		
		//_/_/_/_/_/_/_/_/ outer box _/_/_/_/_/_/
		GeneralPath shape = new GeneralPath();
		// The outer rectangle winds clockwise on screen and the inner one anticlockwise, so the
		// non-zero rule leaves the inside hollow and a frame 640 units thick.
		shape.moveTo(640.000, 3200.000);
		shape.lineTo(9600.000, 3200.000);
		shape.lineTo(9600.000, 7040.000);
		shape.lineTo(640.000, 7040.000);
		shape.closePath();
		
		shape.moveTo(1280.000, 3840.000);
		shape.lineTo(1280.000, 6400.000);
		shape.lineTo(8960.000, 6400.000);
		shape.lineTo(8960.000, 3840.000);
		shape.closePath();
		
		g.setPaint(hover? color : disabledColor);
		g.fill(shape);

		if (tabOrdered) {
			//_/_/_/_/_/_/_/_/ first number tab _/_/_/_/_/_/
			shape = new GeneralPath();
			// The tab rectangle winds opposite to the figure drawn inside it, so the figure is cut
			// out of the tab; the tab overlaps the frame's right end and shares its paint.
			shape.moveTo(6400.000, 3200.000);
			shape.lineTo(6400.000, 7040.000);
			shape.lineTo(9600.000, 7040.000);
			shape.lineTo(9600.000, 3200.000);
			shape.closePath();
			shape.moveTo(7200.000,3520.000);
			shape.lineTo(8320.000,3520.000);
			shape.curveTo(8320.000,4343.000,8320.000,5227.000,8320.000,6080.000);
			shape.lineTo(8960.000,6080.000);
			shape.lineTo(8960.000,6720.000);
			shape.lineTo(7040.000,6720.000);
			shape.lineTo(7040.000,6080.000);
			shape.lineTo(7680.000,6080.000);
			shape.lineTo(7680.000,4160.000);
			shape.lineTo(7040.000,4160.000);
			shape.lineTo(7040.000,3680.000);
			shape.curveTo(7040.000,3592.000,7112.000,3520.000,7200.000,3520.000);
			shape.closePath();
			
			g.fill(shape);
			
			//_/_/_/_/_/_/_/_/ second box _/_/_/_/_/_/
			shape = new GeneralPath();
			shape.moveTo(640.000, 8320.000);
			shape.lineTo(9600.000, 8320.000);
			shape.lineTo(9600.000, 12260.000);
			shape.lineTo(640.000, 12260.000);
			shape.closePath();
			
			shape.moveTo(1280.000, 8960.000);
			shape.lineTo(1280.000, 11520.000);
			shape.lineTo(8960.000, 11520.000);
			shape.lineTo(8960.000, 8960.000);
			shape.closePath();
			
			g.fill(shape);
			
			//_/_/_/_/_/_/_/_/ second number tab _/_/_/_/_/_/
			shape = new GeneralPath();
			shape.moveTo(6400.000, 8320.000);
			shape.lineTo(6400.000, 12260.000);
			shape.lineTo(9600.000, 12260.000);
			shape.lineTo(9600.000, 8320.000);
			shape.closePath();
			
			shape.moveTo(7040.000,8640.000);
			shape.lineTo(8960.000,8640.000);
			shape.lineTo(8960.000,10560.000);
			shape.lineTo(7680.000,10560.000);
			shape.lineTo(7680.000,11200.000);
			shape.lineTo(8960.000,11200.000);
			shape.lineTo(8960.000,11840.000);
			shape.lineTo(7040.000,11840.000);
			shape.lineTo(7040.000,9920.000);
			shape.lineTo(8320.000,9920.000);
			shape.lineTo(8320.000,9280.000);
			shape.lineTo(7040.000,9280.000);
			shape.closePath();
			
			g.fill(shape);						
		}
		
		// text cursor _/_/_/_/_/_/
		shape = new GeneralPath();
		shape.moveTo(1600.000, 4160.000);
		shape.lineTo(2560.000, 4160.000);
		shape.lineTo(2560.000, 4480.000);
		shape.lineTo(2240.000, 4480.000);
		shape.lineTo(2240.000, 5760.000);
		shape.lineTo(2560.000, 5760.000);
		shape.lineTo(2560.000, 6080.000);
		shape.lineTo(1600.000, 6080.000);
		shape.lineTo(1600.000, 5760.000);
		shape.lineTo(1920.000, 5760.000);
		shape.lineTo(1920.000, 4480.000);
		shape.lineTo(1600.000, 4480.000);
		shape.closePath();
		
		g.setPaint(hover? highlightColor : disabledColor);
		g.fill(shape);
		
		if (PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
			// Saves the scaled transform so the extra shift below affects only the badge.
			ll.push(g.getTransform());
			// 256 × 10 in the scaled space is 256 in the caller's space, which cancels the earlier
			// upward shift so the badge sits where it does for the plain variant.
			g.transform(new AffineTransform(1f, 0f, 0f, 1f, 0, tabOrdered? 256f * 10f : 0));
			
			drawBadge(g, ll);
			
			g.setTransform(ll.pop());
		}
				
		g.setTransform(ll.pop());
	}
}
