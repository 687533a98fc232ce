/*
 * Paints a folder icon on a 10240-unit grid scaled by 0.1: a rounded folder body with a notch at
 * its lower left, and a separate rounded square sitting in that notch. The body colour depends on
 * enabled state and theme, while the square uses the main colour; the caller's transform is saved
 * first and restored at the end.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.pdf.ui.ThemeSettings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FolderIcon extends BaseIcon {

	public FolderIcon(int um) {
		size = um;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g.getTransform());
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath shape = new GeneralPath();
		// Folder body spans (2240,2240) to (8000,8000), with the lower-left corner cut away below
		// y=5440 and left of x=4800.
		shape.moveTo(2560, 2240);
		shape.lineTo(7680, 2240);
		shape.curveTo(7876.0874, 2240, 8000, 2372.288, 8000, 2560);
		shape.lineTo(8000, 7680);
		shape.curveTo(8000, 7856, 7856, 8000, 7680, 8000);
		shape.lineTo(4800, 8000);
		shape.lineTo(4800, 6080);
		shape.curveTo(4800, 5727, 4513, 5440, 4160, 5440);
		shape.lineTo(2240, 5440);
		shape.lineTo(2240, 2560);
		shape.curveTo(2240, 2384, 2384, 2240, 2560, 2240);
		shape.closePath();

		// Disabled takes precedence over theme; an enabled body in light theme gets a fixed colour
		// instead of highlightColor.
		if (!enabled) {
			g.setPaint(disabledColor);
		} else {
			if (ThemeSettings.isDarkTheme()) {
				g.setPaint(highlightColor);
			} else {
				g.setPaint(new Color(0xEDC87E));
			}
		}
		g.fill(shape);

		// Rounded square from (960,5760) to (4480,9280), reaching into the notch left by the body.
		shape = new GeneralPath();
		shape.moveTo(4160, 5760);
		shape.lineTo(1280, 5760);
		shape.curveTo(1104, 5760, 960, 5904, 960, 6080);
		shape.lineTo(960, 8960);
		shape.curveTo(960, 9136, 1104, 9280, 1280, 9280);
		shape.lineTo(4160, 9280);
		shape.curveTo(4336, 9280, 4480, 9136, 4480, 8960);
		shape.lineTo(4480, 6080);
		shape.curveTo(4480, 5904, 4336, 5760, 4160, 5760);
		shape.closePath();

		g.setPaint(enabled ? color : disabledColor);
		g.fill(shape);

		g.setTransform(stack.pop());
	}

}
