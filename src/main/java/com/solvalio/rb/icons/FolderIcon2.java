/*
 * Paints two overlapping sheets with notched corners: a back outline and a front sheet with a
 * hollow centre. Both are drawn in a space scaled by 0.1 and share one paint, chosen from the
 * enabled and hollow flags. The caller's transform is saved and restored around the drawing.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FolderIcon2 extends BaseIcon {
	/** The back sheet drawn in the highlight colour instead of filled. */
	private boolean hollow = false;


	public FolderIcon2(int iconSize) {
		super();
		size = iconSize;
	}

	/**
	 * The filled flag is stored inverted, so false makes the icon hollow; the one-argument
	 * constructor leaves it filled.
	 */
	public FolderIcon2(int iconSize, boolean filled) {
		super();
		size = iconSize;
		hollow = !filled;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();

		stack.push(g.getTransform());

		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

// Path 1
		GeneralPath gr = new GeneralPath();

		gr.moveTo(3200.0, 640.0);
		gr.lineTo(7150.0, 640.0);
		gr.curveTo(7502.0, 640.0, 7806.0, 766.0, 8055.0, 1015.0);
		gr.lineTo(9225.0, 2185.0);
		gr.curveTo(9474.0, 2434.0, 9600.0, 2738.0, 9600.0, 3090.0);
		gr.lineTo(9600.0, 8320.0);
		gr.lineTo(7360.0, 8320.0);
		gr.lineTo(7360.0, 7680.0);
		gr.lineTo(8960.0, 7680.0);
		gr.lineTo(8960.0, 3520.0);
		gr.curveTo(8960.0, 3344.0, 8816.0, 3200.0, 8640.0, 3200.0);
		gr.lineTo(7040.0, 3200.0);
		gr.lineTo(7040.0, 1600.0);
		gr.curveTo(7040.0, 1424.0, 6896.0, 1280.0, 6720.0, 1280.0);
		gr.lineTo(3840.0, 1280.0);
		gr.lineTo(3840.0, 1600.0);
		gr.lineTo(3200.0, 1600.0);
		gr.lineTo(3200.0, 640.0);
		gr.closePath();
		// This corner triangle runs opposite to the outline, so the default non-zero winding rule
		// cuts it out of the fill.
		gr.moveTo(7687.0, 1593.0);
		gr.lineTo(7687.0, 2553.0);
		gr.lineTo(8647.0, 2553.0);
		gr.lineTo(7687.0, 1593.0);
		gr.closePath();

		g.setPaint(enabled ? hollow ? highlightColor : getFillColor() : color);
		g.fill(gr);

// Path 2
		gr = new GeneralPath();
		gr.moveTo(640.0, 1920.0);
		gr.lineTo(4590.0, 1920.0);
		gr.curveTo(4942.0, 1920.0, 5246.0, 2046.0, 5495.0, 2295.0);
		gr.lineTo(6665.0, 3465.0);
		gr.curveTo(6914.0, 3714.0, 7040.0, 4018.0, 7040.0, 4370.0);
		gr.lineTo(7040.0, 9600.0);
		gr.lineTo(640.0, 9600.0);
		gr.lineTo(640.0, 1920.0);
		gr.closePath();
		gr.moveTo(5120.0, 2880.0);
		gr.lineTo(5120.0, 3840.0);
		gr.lineTo(6080.0, 3840.0);
		gr.lineTo(5120.0, 2880.0);
		gr.closePath();
		// The inner boundary is inset by 640 (64 after scaling) and traced opposite to the outer
		// edge, so it becomes a hole.
		gr.moveTo(1280.0, 2560.0);
		gr.lineTo(1280.0, 8960.0);
		gr.lineTo(6400.0, 8960.0);
		gr.lineTo(6400.0, 4800.0);
		gr.curveTo(6400.0, 4624.0, 6256.0, 4480.0, 6080.0, 4480.0);
		gr.lineTo(4480.0, 4480.0);
		gr.lineTo(4480.0, 2880.0);
		gr.curveTo(4480.0, 2704.0, 4336.0, 2560.0, 4160.0, 2560.0);
		gr.lineTo(1280.0, 2560.0);
		gr.closePath();

		// There is no setPaint here: the front sheet reuses the paint set for path 1, so the
		// hollow flag recolours both sheets.
		g.fill(gr);

		g.setTransform(stack.pop());
	}
}
