/*
 * Paints a clipboard with two check marks as vector paths in a coordinate space scaled by 0.1. It
 * uses three layered fills: the board with a bar under the clip, then the clip, then the check
 * marks on top. Colours depend on bEnabled and isMonochrome(), and when disabled every layer uses
 * color. The caller's transform is pushed before scaling and popped at the end, so the Graphics2D
 * leaves with the transform it arrived with.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ClipboardCheckIcon extends BaseIcon {

	public ClipboardCheckIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> undo = new LinkedList<AffineTransform>();
		undo.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		// A single contour traces the inner rectangle down, across and up, then returns along the
		// rounded outer edge. Only the band between the two is filled; the board's interior stays
		// empty.
		GeneralPath p = new GeneralPath();
		p.moveTo(2560, 1920);
		p.lineTo(2560, 8960);
		p.lineTo(7680, 8960);
		p.lineTo(7680, 1920);
		p.curveTo(8033, 1920, 8320, 2208, 8320, 2560);
		p.lineTo(8320, 8960);
		p.curveTo(8320, 9312, 8032, 9600, 7680, 9600);
		p.lineTo(2560, 9600);
		p.curveTo(2208, 9600, 1920, 9313, 1920, 8960);
		p.lineTo(1920, 2560);
		p.curveTo(1920, 2207, 2208, 1920, 2560, 1920);
		p.closePath();

		// This bar lies inside the clip's cut-out area (3520 to 6720 by 1600 to 2560). It
		// therefore still shows in this layer's colour after the clip is painted.
		p.moveTo(3840, 1920);
		p.lineTo(6400, 1920);
		p.lineTo(6400, 2240);
		p.lineTo(3840, 2240);
		p.lineTo(3840, 1920);
		p.closePath();
		// This parses as bEnabled ? (isMonochrome() ? color : fixed RGB colour) : color. The fixed
		// colour appears only when the icon is enabled and not monochrome.
		g2d.setPaint(bEnabled ? isMonochrome() ? color : new Color(15583358) : color);
		g2d.fill(p);

		p = new GeneralPath();
		p.moveTo(3840, 1600);
		p.curveTo(3665, 1600, 3520, 1745, 3520, 1920);
		p.lineTo(3520, 2240);
		p.curveTo(3520, 2415, 3665, 2560, 3840, 2560);
		p.lineTo(6400, 2560);
		p.curveTo(6575, 2560, 6720, 2415, 6720, 2240);
		p.lineTo(6720, 1920);
		p.curveTo(6720, 1744, 6575, 1600, 6400, 1600);
		p.lineTo(3840, 1600);
		p.closePath();

		// This is the clip's outer body with a rounded top. The inner rounded rectangle above and
		// the circle of radius 320 about (5120, 960) below both run opposite to it. Under
		// GeneralPath's default non-zero rule they are cut out, leaving an outlined clip with a
		// ring hole.
		p.moveTo(6400, 960);
		p.curveTo(6929, 960, 7360, 1391, 7360, 1920);
		p.lineTo(7360, 2240);
		p.curveTo(7360, 2769, 6929, 2880, 6400, 2880);
		p.lineTo(3840, 2880);
		p.curveTo(3311, 2880, 2880, 2769, 2880, 2240);
		p.lineTo(2880, 1920);
		p.curveTo(2880, 1391, 3311, 960, 3840, 960);
		p.curveTo(3840, 783, 4413, 320, 5120, 320);
		p.curveTo(5827, 320, 6400, 783, 6400, 960);
		p.closePath();

		p.moveTo(5120, 640);
		p.curveTo(4943, 640, 4800, 783, 4800, 960);
		p.curveTo(4800, 1137, 4943, 1280, 5120, 1280);
		p.curveTo(5297, 1280, 5440, 1137, 5440, 960);
		p.curveTo(5440, 783, 5297, 640, 5120, 640);
		p.closePath();

		g2d.setPaint(bEnabled ? shadeColor() : color);
		g2d.fill(p);

		p = new GeneralPath();
		p.moveTo(3633, 7247);
		p.lineTo(4047, 6833);
		p.curveTo(4109, 6771, 4211, 6771, 4273, 6833);
		p.lineTo(4800, 7360);
		p.lineTo(6287, 5873);
		p.curveTo(6349, 5811, 6451, 5811, 6513, 5873);
		p.lineTo(6927, 6287);
		p.curveTo(6989, 6349, 6989, 6451, 6927, 6513);
		p.lineTo(4913, 8527);
		p.curveTo(4851, 8589, 4749, 8589, 4687, 8527);
		p.lineTo(3633, 7473);
		p.curveTo(3571, 7411, 3571, 7309, 3633, 7247);
		p.closePath();

		g2d.setPaint(bEnabled ? highlightColor : color);
		g2d.fill(p);

		// This is the same check shape moved up by 2560 units (7247 becomes 4687). It reuses the
		// paint set above, so both marks always share one colour.
		p = new GeneralPath();
		p.moveTo(3633, 4687);
		p.lineTo(4047, 4273);
		p.curveTo(4109, 4211, 4211, 4211, 4273, 4273);
		p.lineTo(4800, 4800);
		p.lineTo(6287, 3313);
		p.curveTo(6349, 3251, 6451, 3251, 6513, 3313);
		p.lineTo(6927, 3727);
		p.curveTo(6989, 3789, 6989, 3891, 6927, 3953);
		p.lineTo(4913, 5967);
		p.curveTo(4851, 6029, 4749, 6029, 4687, 5967);
		p.lineTo(3633, 4913);
		p.curveTo(3571, 4851, 3571, 4749, 3633, 4687);
		p.closePath();

		g2d.fill(p);

		g2d.setTransform(undo.pop());
	}
}
