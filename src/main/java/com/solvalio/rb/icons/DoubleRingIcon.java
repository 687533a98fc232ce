/*
 * Paints a two-lens outline: a joined body with two round holes, plus a solid disc inside each
 * hole, all in one paint chosen by the enabled flag on a 10240-unit grid scaled by 0.1. The discs
 * are filled first and the body second. The two never overlap, because each disc (radius 1120)
 * sits inside a hole of radius 1440 around the same centre, leaving a 320-unit gap.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DoubleRingIcon extends BaseIcon {

	public DoubleRingIcon(int iconSize) {
		this.size = iconSize;
	}

	@Override
	protected void paint(Graphics2D g, boolean bEnabled) {
		LinkedList<AffineTransform> lst = new LinkedList<AffineTransform>();
		lst.push(g.getTransform());
		
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath arc1 = new GeneralPath();
		// Each subpath is a disc of radius 1120 around (2720, 6560) with a concave bite of radius
		// 480 around (2080, 5920) taken from its upper left; the second subpath repeats it 4800
		// units to the right.
		arc1.moveTo(2720, 5440);
		arc1.curveTo(3339, 5440, 3840, 5941, 3840, 6560);
		arc1.curveTo(3840, 7179, 3339, 7680, 2720, 7680);
		arc1.curveTo(2101, 7680, 1600, 7179, 1600, 6560);
		arc1.curveTo(1600, 6425, 1624, 6296, 1670, 6170);
		arc1.curveTo(1754, 6308, 1906, 6400, 2080, 6400);
		arc1.curveTo(2345, 6400, 2560, 6185, 2560, 5920);
		arc1.curveTo(2560, 5746, 2468, 5594, 2330, 5510);
		arc1.curveTo(2456, 5464, 2586, 5440, 2720, 5440);
		arc1.closePath();
		
		arc1.moveTo(7520, 5440);
		arc1.curveTo(8139, 5440, 8640, 5941, 8640, 6560);
		arc1.curveTo(8640, 7179, 8139, 7680, 7520, 7680);
		arc1.curveTo(6901, 7680, 6400, 7179, 6400, 6560);
		arc1.curveTo(6400, 6425, 6424, 6296, 6470, 6170);
		arc1.curveTo(6554, 6308, 6706, 6400, 6880, 6400);
		arc1.curveTo(7145, 6400, 7360, 6185, 7360, 5920);
		arc1.curveTo(7360, 5746, 7268, 5594, 7130, 5510);
		arc1.curveTo(7257, 5463, 7384, 5440, 7520, 5440);
		arc1.closePath();
		
		g.setPaint(bEnabled ? color : disabledColor);
		g.fill(arc1);
		
		GeneralPath ring = new GeneralPath();
		// The outline runs clockwise on screen: across the top, down the sloped right side, round
		// the right lens, through the bridge dip at y 6720, round the left lens and up the left
		// slope.
		ring.moveTo(3360, 1920);
		ring.curveTo(3784, 1920, 4153, 2156, 4343, 2503);
		ring.curveTo(4558, 2338, 4828, 2240, 5120, 2240);
		ring.curveTo(5412, 2240, 5682, 2338, 5897, 2503);
		ring.curveTo(6087, 2156, 6456, 1920, 6880, 1920);
		ring.curveTo(7300, 1920, 7686, 2141, 7858, 2494);

		ring.curveTo(8368, 3544, 8918, 4613, 9401, 5671);
		
		ring.curveTo(9528, 5941, 9600, 6242, 9600, 6560);
		ring.curveTo(9600, 7709, 8669, 8640, 7520, 8640);
		ring.curveTo(6406, 8640, 5497, 7765, 5443, 6664);
		ring.curveTo(5342, 6700, 5233, 6720, 5120, 6720);
		ring.curveTo(5007, 6720, 4898, 6700, 4797, 6664);
		ring.curveTo(4743, 7765, 3834, 8640, 2720, 8640);
		ring.curveTo(1571, 8640, 640, 7709, 640, 6560);
		ring.curveTo(640, 6242, 712, 5941, 839, 5671);
		
		ring.curveTo(1322, 4612, 1872, 3544, 2382, 2494);
		ring.curveTo(2554, 2141, 2940, 1920, 3360, 1920);
		ring.closePath();
		
		// These hole circles run opposite to the outline, so under GeneralPath's default non-zero
		// winding rule they are cut out; reversing their direction would fill them in.
		ring.moveTo(2720, 5120);
		ring.curveTo(1925, 5120, 1280, 5765, 1280, 6560);
		ring.curveTo(1280, 7355, 1925, 8000, 2720, 8000);
		ring.curveTo(3515, 8000, 4160, 7355, 4160, 6560);
		ring.curveTo(4160, 5765, 3515, 5120, 2720, 5120);
		ring.closePath();
		
		ring.moveTo(7520, 5120);
		ring.curveTo(6725, 5120, 6080, 5765, 6080, 6560);
		ring.curveTo(6080, 7355, 6725, 8000, 7520, 8000);
		ring.curveTo(8315, 8000, 8960, 7355, 8960, 6560);
		ring.curveTo(8960, 5765, 8315, 5120, 7520, 5120);
		ring.closePath();
		
		g.setPaint(bEnabled ? color : disabledColor);
		g.fill(ring);
				
		g.setTransform(lst.pop());
	}
}
