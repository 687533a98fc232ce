/*
 * Draws two fills under a 0.1 scale and then restores the caller's transform. The first fill is a
 * pair of mirror-image subpaths; the second is an outline whose inner parts are left open. Both
 * use grayColor, and enabled is never read, so enabled and disabled calls paint the same colors.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CodeIcon extends BaseIcon {

	public CodeIcon(int size) {
		this.size = size;
	}
	
	@Override
	protected void paint(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.10000000f, 0.00000000f, 0.00000000f, 0.10000000f, 0.00000000f, 0.00000000f));
		
		GeneralPath fillPath = new GeneralPath();
		// The two subpaths mirror each other about x = 5120: each x has a partner at 10240 − x in
		// the other subpath, for example 6119 and 4121, or 7512 and 2728.
		fillPath.moveTo(6119.00000000, 4894.00000000);
		fillPath.lineTo(7512.00000000, 6287.00000000);
		fillPath.curveTo(7574.00000000, 6349.00000000, 7574.00000000, 6451.00000000, 7512.00000000, 6513.00000000);
		fillPath.lineTo(6119.00000000, 7906.00000000);
		fillPath.lineTo(5666.00000000, 7454.00000000);
		fillPath.lineTo(6720.00000000, 6400.00000000);
		fillPath.lineTo(5666.00000000, 5346.00000000);
		fillPath.lineTo(6119.00000000, 4894.00000000);
		fillPath.closePath();

		fillPath.moveTo(4574.00000000, 5346.00000000);
		fillPath.lineTo(3520.00000000, 6400.00000000);
		fillPath.lineTo(4574.00000000, 7454.00000000);
		fillPath.lineTo(4121.00000000, 7906.00000000);
		fillPath.lineTo(2728.00000000, 6513.00000000);
		fillPath.curveTo(2666.00000000, 6451.00000000, 2666.00000000, 6349.00000000, 2728.00000000, 6287.00000000);
		fillPath.lineTo(4121.00000000, 4894.00000000);
		fillPath.lineTo(4574.00000000, 5346.00000000);
		fillPath.closePath();

		// No other setPaint follows, so this paint also applies to the second fill below.
		g2d.setPaint(grayColor);
		g2d.fill(fillPath);
		
		
		// The outer subpath runs clockwise on screen, while the inner outline and the small
		// triangle run the other way. Under the non-zero winding rule of new GeneralPath(), both
		// of those are therefore left unfilled, and only the area between them and the outer edge
		// is painted.
		fillPath = new GeneralPath();
		fillPath.moveTo(1280.00000000, 640.00000000);
		fillPath.lineTo(6510.00000000, 640.00000000);
		fillPath.curveTo(6862.00000000, 640.00000000, 7166.00000000, 766.00000000, 7415.00000000, 1015.00000000);
		fillPath.lineTo(8585.00000000, 2185.00000000);
		fillPath.curveTo(8834.00000000, 2434.00000000, 8960.00000000, 2738.00000000, 8960.00000000, 3090.00000000);
		fillPath.lineTo(8960.00000000, 9600.00000000);
		fillPath.lineTo(1280.00000000, 9600.00000000);
		fillPath.lineTo(1280.00000000, 640.00000000);
		fillPath.closePath();

		fillPath.moveTo(7040.00000000, 1600.00000000);
		fillPath.lineTo(7040.00000000, 2560.00000000);
		fillPath.lineTo(8000.00000000, 2560.00000000);
		fillPath.lineTo(7040.00000000, 1600.00000000);
		fillPath.closePath();

		fillPath.moveTo(1920.00000000, 1280.00000000);
		fillPath.lineTo(1920.00000000, 8960.00000000);
		fillPath.lineTo(8320.00000000, 8960.00000000);
		fillPath.lineTo(8320.00000000, 3520.00000000);
		fillPath.curveTo(8320.00000000, 3344.00000000, 8176.00000000, 3200.00000000, 8000.00000000, 3200.00000000);
		fillPath.lineTo(6400.00000000, 3200.00000000);
		fillPath.lineTo(6400.00000000, 1600.00000000);
		fillPath.curveTo(6400.00000000, 1424.00000000, 6256.00000000, 1280.00000000, 6080.00000000, 1280.00000000);
		fillPath.lineTo(1920.00000000, 1280.00000000);
		fillPath.closePath();
		g2d.fill(fillPath);
		g2d.setTransform(stack.pop());
	}
}
