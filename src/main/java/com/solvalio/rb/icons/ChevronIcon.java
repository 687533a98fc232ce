/*
 * Paints a right-pointing chevron as one filled path in a space scaled by 0.1, then restores the
 * caller's transform. Its size is looked up from a type code through IconSizes rather than passed
 * as a pixel count.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.IconSizes;

public class ChevronIcon extends SizedIcon2 {

	public ChevronIcon(int type) {
		size = IconSizes.getIconSize(type);
	}

	/**
	 * The given colour replaces highlightColor, which paints the enabled state.
	 */
	public ChevronIcon(int type, Color c) {
		size = IconSizes.getIconSize(type);
		highlightColor = c;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();

		stack.push(g.getTransform());

		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

// Path 1
		GeneralPath gr = new GeneralPath();
		gr.moveTo(3989.0, 1273.0);
		gr.lineTo(7609.0, 4894.0);
		gr.curveTo(7734.0, 5018.0, 7734.0, 5222.0, 7609.0, 5346.0);
		gr.lineTo(3989.0, 8967.0);
		gr.curveTo(3864.0, 9091.0, 3661.0, 9091.0, 3536.0, 8967.0);
		gr.lineTo(2631.0, 8062.0);
		gr.curveTo(2506.0, 7937.0, 2506.0, 7734.0, 2631.0, 7609.0);
		// The inner notch sits at the centre (5120, 5120), which is 512 after scaling; the rounded
		// tip reaches about x 7700.
		gr.lineTo(5120.0, 5120.0);
		gr.lineTo(2631.0, 2631.0);
		gr.curveTo(2506.0, 2506.0, 2506.0, 2303.0, 2631.0, 2178.0);
		gr.lineTo(3536.0, 1273.0);
		gr.curveTo(3661.0, 1149.0, 3864.0, 1149.0, 3989.0, 1273.0);
		gr.closePath();

		// Disabled uses disabledColor rather than color.
		g.setPaint(enabled ? highlightColor : disabledColor);
		g.fill(gr);

		g.setTransform(stack.pop());
	}
}
