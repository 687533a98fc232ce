/*
 * Paints a clipboard with a sheet overlapping its lower right, as vector paths on a grid that is
 * scaled by 0.1. Four fills run in order, and each later one covers the earlier ones: the board
 * body, then the clip, then the sheet outline, then the text bars. The caller's transform is saved
 * first and restored last.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ClipboardIcon extends BaseIcon {

	public ClipboardIcon (int size) {
		this.size = size;
	}

	@Override
	protected void paint (Graphics2D g2d, boolean active) {

		LinkedList<AffineTransform> atrans = new LinkedList<AffineTransform>();

		atrans.push(g2d.getTransform());
		// Shrinks path units tenfold, so coordinates up to 10240 span 1024 in the caller's space;
		// for example, the sheet's right edge at 9280 lands at 928.
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath fp = new GeneralPath();

		// Board body is a rounded rectangle with a notch at the top for the clip. Its lower right
		// is cut away from x 4480 and y 4160, so the sheet sits in that space.
		fp.moveTo(2560.0, 1920.0);
		fp.lineTo(2560.0, 2240.0);
		fp.curveTo(2560.0, 2482.0, 2629.0, 2711.0, 2803.0, 2886.0);
		fp.curveTo(3068.0, 3155.0, 3481.0, 3200.0, 3840.0, 3200.0);
		fp.lineTo(6400.0, 3200.0);
		fp.curveTo(6759.0, 3200.0, 7172.0, 3155.0, 7437.0, 2886.0);
		fp.curveTo(7611.0, 2711.0, 7680.0, 2482.0, 7680.0, 2240.0);
		fp.lineTo(7680.0, 1920.0);
		fp.curveTo(8033.0, 1920.0, 8320.0, 2208.0, 8320.0, 2560.0);
		fp.lineTo(8320.0, 4160.0);
		fp.lineTo(4960.0, 4160.0);
		fp.curveTo(4696.0, 4160.0, 4480.0, 4376.0, 4480.0, 4640.0);
		fp.lineTo(4480.0, 8960.0);
		fp.lineTo(2560.0, 8960.0);
		fp.curveTo(2208.0, 8960.0, 1920.0, 8672.0, 1920.0, 8320.0);
		fp.lineTo(1920.0, 2560.0);
		fp.curveTo(1920.0, 2207.0, 2208.0, 1920.0, 2560.0, 1920.0);
		fp.closePath();
		fp.moveTo(6400.0, 1921.0);
		fp.lineTo(6399.0, 2240.0);
		fp.lineTo(3840.0, 2239.0);
		fp.lineTo(3840.0, 1920.0);
		fp.lineTo(6400.0, 1921.0);
		fp.closePath();

		// This local shadows the inherited field. If the icon is active and not monochrome, the
		// board gets the fixed colour 0xEDC87E; otherwise the inherited fillColor is chosen. An
		// inactive icon is painted with defaultColor in the next step regardless.
		Color fillColor = (isMonochrome() || active == false) ? this.fillColor : new Color(0x00EDC87E);

		g2d.setPaint(active ? fillColor : defaultColor);
		g2d.fill(fp);

		fp = new GeneralPath();

		// The inner bar here and the circle below run opposite to the outer outline. Under
		// GeneralPath's default non-zero winding rule they become holes, which leaves an outlined
		// clip with a ring at its top.
		fp.moveTo(3840.0, 1600.0);
		fp.curveTo(3665.0, 1600.0, 3520.0, 1745.0, 3520.0, 1920.0);
		fp.lineTo(3520.0, 2240.0);
		fp.curveTo(3520.0, 2415.0, 3665.0, 2560.0, 3840.0, 2560.0);
		fp.lineTo(6400.0, 2560.0);
		fp.curveTo(6575.0, 2560.0, 6720.0, 2415.0, 6720.0, 2240.0);
		fp.lineTo(6720.0, 1920.0);
		fp.curveTo(6720.0, 1744.0, 6575.0, 1600.0, 6400.0, 1600.0);
		fp.lineTo(3840.0, 1600.0);
		fp.closePath();

		fp.moveTo(6400.0, 960.0);
		fp.curveTo(6929.0, 960.0, 7360.0, 1391.0, 7360.0, 1920.0);
		fp.lineTo(7360.0, 2240.0);
		fp.curveTo(7360.0, 2769.0, 6929.0, 2880.0, 6400.0, 2880.0);
		fp.lineTo(3840.0, 2880.0);
		fp.curveTo(3311.0, 2880.0, 2880.0, 2769.0, 2880.0, 2240.0);
		fp.lineTo(2880.0, 1920.0);
		fp.curveTo(2880.0, 1391.0, 3311.0, 960.0, 3840.0, 960.0);
		fp.curveTo(3840.0, 783.0, 4413.0, 320.0, 5120.0, 320.0);
		fp.curveTo(5827.0, 320.0, 6400.0, 783.0, 6400.0, 960.0);
		fp.closePath();

		fp.moveTo(5120.0, 640.0);
		fp.curveTo(4943.0, 640.0, 4800.0, 783.0, 4800.0, 960.0);
		fp.curveTo(4800.0, 1137.0, 4943.0, 1280.0, 5120.0, 1280.0);
		fp.curveTo(5297.0, 1280.0, 5440.0, 1137.0, 5440.0, 960.0);
		fp.curveTo(5440.0, 783.0, 5297.0, 640.0, 5120.0, 640.0);
		fp.closePath();

		// The clip, the sheet and the bars all use highlightColor. The two later fills set no
		// paint of their own, so they reuse this one.
		fillColor = highlightColor;

		g2d.setPaint(active ? fillColor : defaultColor);
		g2d.fill(fp);

		fp = new GeneralPath();

		// The sheet's inner rectangle is traced the other way from its outer one, which leaves a
		// border 320 units wide (5120 − 4800).
		fp.moveTo(4960.0, 4480.0);
		fp.lineTo(9120.0, 4480.0);
		fp.curveTo(9208.0, 4480.0, 9280.0, 4552.0, 9280.0, 4640.0);
		fp.lineTo(9280.0, 9760.0);
		fp.curveTo(9280.0, 9848.0, 9208.0, 9920.0, 9120.0, 9920.0);
		fp.lineTo(4960.0, 9920.0);
		fp.curveTo(4872.0, 9920.0, 4800.0, 9848.0, 4800.0, 9760.0);
		fp.lineTo(4800.0, 4640.0);
		fp.curveTo(4800.0, 4552.0, 4872.0, 4480.0, 4960.0, 4480.0);
		fp.closePath();

		fp.moveTo(5120.0, 4800.0);
		fp.lineTo(5120.0, 9600.0);
		fp.lineTo(8960.0, 9600.0);
		fp.lineTo(8960.0, 4800.0);
		fp.lineTo(5120.0, 4800.0);
		fp.closePath();

		g2d.fill(fp);

		fp = new GeneralPath();

		fp.moveTo(5440.0, 8320.0);
		fp.lineTo(8640.0, 8320.0);
		fp.lineTo(8640.0, 8960.0);
		fp.lineTo(5440.0, 8960.0);
		fp.lineTo(5440.0, 8320.0);
		fp.closePath();

		fp.moveTo(5440.0, 5760.0);
		fp.lineTo(7360.0, 5760.0);
		fp.lineTo(7360.0, 6400.0);
		fp.lineTo(5440.0, 6400.0);
		fp.lineTo(5440.0, 5760.0);
		fp.closePath();

		fp.moveTo(5440.0, 7040.0);
		fp.lineTo(8640.0, 7040.0);
		fp.lineTo(8640.0, 7680.0);
		fp.lineTo(5440.0, 7680.0);
		fp.lineTo(5440.0, 7040.0);
		fp.closePath();

		g2d.fill(fp);

		// This must stay last so that the 0.1 scale does not leak into later drawing on the same
		// Graphics2D.
		g2d.setTransform(atrans.pop());
	}
}
