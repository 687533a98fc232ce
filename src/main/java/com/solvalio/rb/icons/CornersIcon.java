/*
 * Paints a fixed glyph of four bars framing a hash-shaped grid, with a dot at each corner. paint
 * scales the context by 0.1 and fills the bars and grid in highlightColor. It then fills the four
 * dots in color, using disabledColor for both when not enabled, and restores the caller's
 * transform. No other shape reaches the dots, so fill order matters only where grid lines meet the
 * bars.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CornersIcon extends BaseIcon {
	/**
	 * color is left as BaseIcon sets it.
	 */
	public CornersIcon(int size) {
		this.size = size;
	}

	/**
	 * Only the dots take the given color; bars and grid stay in highlightColor.
	 */
	public CornersIcon(int size, Color col) {
		this.size = size;
		color = col;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g.getTransform());
		AffineTransform scaleTransform = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);
		g.transform(scaleTransform);

		// The top bar is 3840 long and 640 thick, centered on y=1600 so it lines up with the
		// centers of the top dots; the other three bars mirror it.
		GeneralPath generalPath = new GeneralPath();
		generalPath.moveTo(3200, 1280);
		generalPath.lineTo(7040, 1280);
		generalPath.lineTo(7040, 1920);
		generalPath.lineTo(3200, 1920);
		generalPath.closePath();
		g.setPaint(enabled ? highlightColor : disabledColor);
		g.fill(generalPath);

		GeneralPath generalPath2 = new GeneralPath();
		generalPath2.moveTo(3200, 8320);
		generalPath2.lineTo(7040, 8320);
		generalPath2.lineTo(7040, 8960);
		generalPath2.lineTo(3200, 8960);
		generalPath2.closePath();
		g.fill(generalPath2);
		
		GeneralPath generalPath3 = new GeneralPath();
		generalPath3.moveTo(1280, 3200);
		generalPath3.lineTo(1920, 3200);
		generalPath3.lineTo(1920, 7040);
		generalPath3.lineTo(1280, 7040);
		generalPath3.closePath();
		g.fill(generalPath3);
		
		GeneralPath generalPath4 = new GeneralPath();
		generalPath4.moveTo(8320, 3200);
		generalPath4.lineTo(8960, 3200);
		generalPath4.lineTo(8960, 7040);
		generalPath4.lineTo(8320, 7040);
		generalPath4.closePath();
		g.fill(generalPath4);
		
		// Grid lines are 320 wide (3840-4160 and 6080-6400) and stop at 1910 and 8330. That
		// overlaps the bars' 1920 and 8320 edges by 10 units, so grid and bars touch with no gap.
		GeneralPath generalPath5 = new GeneralPath();
		generalPath5.moveTo(8330, 3840);
		generalPath5.lineTo(8330, 4160);
		generalPath5.lineTo(6400, 4160);
		generalPath5.lineTo(6400, 6080);
		generalPath5.lineTo(8330, 6080);
		generalPath5.lineTo(8330, 6400);
		generalPath5.lineTo(6400, 6400);
		generalPath5.lineTo(6400, 8330);
		generalPath5.lineTo(6080, 8330);
		generalPath5.lineTo(6080, 6400);
		generalPath5.lineTo(4160, 6400);
		generalPath5.lineTo(4160, 8330);
		generalPath5.lineTo(3840, 8330);
		generalPath5.lineTo(3840, 6400);
		generalPath5.lineTo(1910, 6400);
		generalPath5.lineTo(1910, 6080);
		generalPath5.lineTo(3840, 6080);
		generalPath5.lineTo(3840, 4160);
		generalPath5.lineTo(1910, 4160);
		generalPath5.lineTo(1910, 3840);
		generalPath5.lineTo(3840, 3840);
		generalPath5.lineTo(3840, 1910);
		generalPath5.lineTo(4160, 1910);
		generalPath5.lineTo(4160, 3840);
		generalPath5.lineTo(6080, 3840);
		generalPath5.lineTo(6080, 1910);
		generalPath5.lineTo(6400, 1910);
		generalPath5.lineTo(6400, 3840);
		generalPath5.lineTo(8330, 3840);
		generalPath5.closePath();
		// This square runs opposite to the outer outline, so under the non-zero winding rule it
		// cuts out the middle cell; without it the central 4160-6080 square would be filled.
		generalPath5.moveTo(6080, 6080);
		generalPath5.lineTo(6080, 4160);
		generalPath5.lineTo(4160, 4160);
		generalPath5.lineTo(4160, 6080);
		generalPath5.lineTo(6080, 6080);
		generalPath5.closePath();

		g.fill(generalPath5);

		// Dots have diameter 1920 and centers at 1600 or 8640 on each axis, leaving 640 units
		// between each dot edge and the nearest bar end (2560 to 3200).
		g.setPaint(enabled ? color : disabledColor);
		Ellipse2D generalPath6 = new Ellipse2D.Double(640, 640, 1920, 1920);
		g.fill(generalPath6);

		Ellipse2D generalPath7 = new Ellipse2D.Double(7680, 640, 1920, 1920);
		g.fill(generalPath7);

		Ellipse2D generalPath8 = new Ellipse2D.Double(640, 7680, 1920, 1920);
		g.fill(generalPath8);

		Ellipse2D generalPath9 = new Ellipse2D.Double(7680, 7680, 1920, 1920);
		g.fill(generalPath9);

		// Restores the caller's transform; the paint stays at the dot color.
		g.setTransform(transformStack.pop());
	}
}
