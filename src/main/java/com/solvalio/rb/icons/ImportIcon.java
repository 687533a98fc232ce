/*
 * Paints a downward arrow between two horizontal bars as two filled paths in a space scaled by
 * 0.1, restoring the caller's transform when done.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Public paint draws in fixed colours, highlightColor for the arrow and highlightColor for the bars,
 * with no disabled shading.
 */
public class ImportIcon extends BaseIcon {
	public ImportIcon(int iconSize) {
		super();
		size = iconSize;
	}

	@Override
	public void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();

		stack.push(g.getTransform());

		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

// Path 1
		GeneralPath gr = new GeneralPath();
		// The shaft spans x 4480 to 5760 from y 883 down to a rounded head whose tip reaches about
		// y 9600 (960 after scaling).
		gr.moveTo(4480.0, 883.0);
		gr.lineTo(4480.0, 7603.0);
		gr.lineTo(3793.0, 6916.0);
		gr.curveTo(3746.0, 6870.0, 3680.0, 6856.0, 3619.0, 6882.0);
		gr.curveTo(3558.0, 6907.0, 3519.0, 6964.0, 3520.0, 7029.0);
		gr.lineTo(3527.0, 7868.0);
		gr.curveTo(3528.0, 8044.0, 3590.0, 8196.0, 3714.0, 8321.0);
		gr.lineTo(4901.0, 9507.0);
		gr.curveTo(5025.0, 9631.0, 5229.0, 9631.0, 5353.0, 9507.0);
		gr.lineTo(6539.0, 8321.0);
		gr.curveTo(6664.0, 8196.0, 6728.0, 8044.0, 6727.0, 7868.0);
		gr.lineTo(6720.0, 7029.0);
		gr.curveTo(6719.0, 6963.0, 6682.0, 6907.0, 6621.0, 6882.0);
		gr.curveTo(6560.0, 6856.0, 6494.0, 6870.0, 6447.0, 6916.0);
		gr.lineTo(5760.0, 7603.0);
		// All control points lie on x = 5760, so this curve is the straight right edge of the
		// shaft back up to the start height.
		gr.curveTo(5760.0, 5363.0, 5760.0, 3123.0, 5760.0, 883.0);
		gr.lineTo(4480.0, 883.0);
		gr.closePath();

		g.setPaint(highlightColor);
		g.fill(gr);

// Path 2
		gr = new GeneralPath();
		// Each bar stops 320 short of the shaft (4160 against 4480, 5760 against 6080), leaving a
		// 32-unit gap on each side after scaling.
		gr.moveTo(1280.0, 5363.0);
		gr.lineTo(4160.0, 5363.0);
		gr.lineTo(4160.0, 4083.0);
		gr.lineTo(1280.0, 4083.0);
		gr.lineTo(1280.0, 5363.0);
		gr.closePath();
		gr.moveTo(6080.0, 5363.0);
		gr.lineTo(8960.0, 5363.0);
		gr.lineTo(8960.0, 4083.0);
		gr.lineTo(6080.0, 4083.0);
		gr.lineTo(6080.0, 5363.0);
		gr.closePath();

		g.setPaint(highlightColor);
		g.fill(gr);

		g.setTransform(stack.pop());
	}
}
