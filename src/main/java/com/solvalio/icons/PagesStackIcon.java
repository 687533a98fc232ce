/*
 * Draws an icon of three shapes in coordinates scaled down by ten: a central shape with two
 * notched corners in the accent or main color, and two rounded squares in the top-right and
 * bottom-left corners in gray. When disabled all three use the disabled color, and the caller's
 * transform is restored at the end.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PagesStackIcon extends BaseIcon {

	public PagesStackIcon(int size) {
		super.size = size;
	}

	protected void paint(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, 0));

		GeneralPath page = new GeneralPath();
		page.moveTo(2560, 2240);
		page.lineTo(5440, 2240);
		page.lineTo(5440, 4160);
		// This curve and the one at (4800, 6080) cut the corners where the two small squares sit,
		// leaving a 320-unit gap to each (5760 minus 5440, 4800 minus 4480).
		page.curveTo(5440, 4513, 5727, 4800, 6080, 4800);
		page.lineTo(8000, 4800);
		page.lineTo(8000, 7680);
		page.curveTo(8000, 7856, 7856, 8000, 7680, 8000);
		page.lineTo(4800, 8000);
		page.lineTo(4800, 6080);
		page.curveTo(4800, 5727, 4513, 5440, 4160, 5440);
		page.lineTo(2240, 5440);
		page.lineTo(2240, 2560);
		page.curveTo(2240, 2384, 2384, 2240, 2560, 2240);
		page.closePath();
		// While enabled, isMonochrome swaps the fixed accent for the main color.
		g2d.setPaint(enabled ? (isMonochrome() ? color : new Color(15583358)) : disabledColor);
		g2d.fill(page);
		
		page = new GeneralPath();
		page.moveTo(8960, 960);
		page.lineTo(6080, 960);
		page.curveTo(5904, 960, 5760, 1104, 5760, 1280);
		page.lineTo(5760, 4160);
		page.curveTo(5760, 4336, 5904, 4480, 6080, 4480);
		page.lineTo(8960, 4480);
		page.curveTo(9136, 4480, 9280, 4336, 9280, 4160);
		page.lineTo(9280, 1280);
		page.curveTo(9280, 1104, 9136, 960, 8960, 960);
		page.closePath();
		g2d.setPaint(enabled ? grayColor : disabledColor);
		g2d.fill(page);
		
		page = new GeneralPath();
		page.moveTo(4160, 5760);
		page.lineTo(1280, 5760);
		page.curveTo(1104, 5760, 960, 5904, 960, 6080);
		page.lineTo(960, 8960);
		page.curveTo(960, 9136, 1104, 9280, 1280, 9280);
		page.lineTo(4160, 9280);
		page.curveTo(4336, 9280, 4480, 9136, 4480, 8960);
		page.lineTo(4480, 6080);
		page.curveTo(4480, 5904, 4336, 5760, 4160, 5760);
		page.closePath();
		// Reuses the gray or disabled paint set for the previous shape.
		g2d.fill(page);
	
		g2d.setTransform(transforms.pop());
	}
}
