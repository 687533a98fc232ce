/*
 * Paints four short bars centred on the edges in highlightColor, then four corner dots in color,
 * with disabledColor replacing both when not enabled; all coordinates lie on a 10240-unit grid
 * scaled by 0.1, and the caller's transform is restored at the end.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CornerDotsIcon extends BaseIcon {

	public CornerDotsIcon(int iconSize) {
		this.size = iconSize;
	}
	
	public CornerDotsIcon(int iconSize, Color c) {
		this.size = iconSize;
		this.color = c;
	}

	@Override
	protected void paint(Graphics2D g, boolean bEnabled) {
		
		LinkedList<AffineTransform> lst = new LinkedList<AffineTransform>();
		lst.push(g.getTransform());
		
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath expand = new GeneralPath();
		// Each bar is 3840 long and 640 thick and runs from 3200 to 7040 along its edge, leaving a
		// 640 gap to the dots, which reach 2560.
		expand.moveTo(3200, 1280);
		expand.lineTo(7040, 1280);
		expand.lineTo(7040, 1920);
		expand.lineTo(3200, 1920);
		expand.closePath();
		g.setPaint(bEnabled ? highlightColor : disabledColor);
		g.fill(expand);

		expand = new GeneralPath();
		expand.moveTo(3200, 8320);
		expand.lineTo(7040, 8320);
		expand.lineTo(7040, 8960);
		expand.lineTo(3200, 8960);
		expand.closePath();
		g.fill(expand);
		
		expand = new GeneralPath();
		expand.moveTo(1280, 3200);
		expand.lineTo(1920, 3200);
		expand.lineTo(1920, 7040);
		expand.lineTo(1280, 7040);
		expand.closePath();
		g.fill(expand);

		expand = new GeneralPath();
		expand.moveTo(8320, 3200);
		expand.lineTo(8960, 3200);
		expand.lineTo(8960, 7040);
		expand.lineTo(8320, 7040);
		expand.closePath();
		g.fill(expand);
		
		g.setPaint(bEnabled ? color : disabledColor);
		// Dots are 1920 across, so they cover 640 to 2560 and 7680 to 9600 on each axis and never
		// overlap the bars.
		g.fill(new Ellipse2D.Double(640, 640, 1920, 1920));

		g.fill(new Ellipse2D.Double(7680, 640, 1920, 1920));

		g.fill(new Ellipse2D.Double(640, 7680, 1920, 1920));

		g.fill(new Ellipse2D.Double(7680, 7680, 1920, 1920));
		
		g.setTransform(lst.pop());
	}
}
