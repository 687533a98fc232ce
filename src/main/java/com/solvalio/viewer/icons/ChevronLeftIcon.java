package com.solvalio.viewer.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import com.solvalio.rb.icons.BaseIcon;

/**
 * A chevron pointing left, e.g. for the button that moves a bookmark one level out.
 */
public class ChevronLeftIcon extends BaseIcon {

	public ChevronLeftIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		AffineTransform saved = g.getTransform();
		// the path is drawn on a 0..10240 design grid, scaled to the 1024 unit square
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath gr = new GeneralPath();
		// The outline is symmetric about y = 5120: 1273 and 8967 both lie 3847 from it. The curves
		// round off the tip and the ends of the arms.
		gr.moveTo(6251.0, 1273.0);
		gr.lineTo(2631.0, 4894.0);
		gr.curveTo(2506.0, 5018.0, 2506.0, 5222.0, 2631.0, 5346.0);
		gr.lineTo(6251.0, 8967.0);
		gr.curveTo(6376.0, 9091.0, 6579.0, 9091.0, 6704.0, 8967.0);
		gr.lineTo(7609.0, 8062.0);
		gr.curveTo(7734.0, 7937.0, 7734.0, 7734.0, 7609.0, 7609.0);
		// inner vertex at the centre of the grid
		gr.lineTo(5120.0, 5120.0);
		gr.lineTo(7609.0, 2631.0);
		gr.curveTo(7734.0, 2506.0, 7734.0, 2303.0, 7609.0, 2178.0);
		gr.lineTo(6704.0, 1273.0);
		gr.curveTo(6579.0, 1149.0, 6376.0, 1149.0, 6251.0, 1273.0);
		gr.closePath();

		g.setPaint(enabled ? color : disabledColor);
		// The shape is filled, not stroked, so the stroke left on g does not change it.
		g.fill(gr);

		g.setTransform(saved);
	}
}
