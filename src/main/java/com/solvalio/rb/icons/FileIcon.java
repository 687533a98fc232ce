/*
 * Paints a page outline with a cut corner, corner brackets, a central frame and four short bars
 * set into the gaps on each side. Hover paints the parts in fill, base and highlight colors.
 * Without hover every part uses disabledColor, so the page reads as one solid shape and only the
 * bar ends outside it stand out. The caller's transform is saved before a 0.1 scale and restored
 * at the end.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FileIcon extends BaseIcon {
	public FileIcon(int iconSize) {
		super();
		this.size = iconSize;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean over) {
		LinkedList<AffineTransform> t = new LinkedList<AffineTransform>();
		t.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, 0));

		// The page body, whose diagonal edge joins (6510, 640) to (8960, 3090).
		GeneralPath p0 = new GeneralPath();
		p0.moveTo(1280, 640);
		p0.lineTo(6510, 640);
		p0.curveTo(6862, 640, 7166, 766, 7415, 1015);
		p0.lineTo(8585, 2185);
		p0.curveTo(8834, 2434, 8960, 2738, 8960, 3090);
		p0.lineTo(8960, 9600);
		p0.lineTo(1280, 9600);
		p0.lineTo(1280, 640);
		p0.closePath();

		// Skipped only when monochrome and hovered, which leaves the page body unfilled so the
		// brackets alone outline it.
		if (!isMonochrome() || !over) {
			g2d.setPaint(over ? getFillColor() : disabledColor);
			g2d.fill(p0);
		}

		// The brackets stop at 4480 and resume at 5760 along every side. This leaves a gap in the
		// middle of each edge for the bars drawn later.
		GeneralPath p1 = new GeneralPath();
		p1.moveTo(1280, 640);
		p1.lineTo(4480, 640);
		p1.lineTo(4480, 1280);
		p1.lineTo(1920, 1280);
		p1.lineTo(1920, 4480);
		p1.lineTo(1280, 4480);
		p1.lineTo(1280, 640);
		p1.closePath();

		p1.moveTo(7040, 1600);
		p1.lineTo(7040, 2560);
		p1.lineTo(8000, 2560);
		p1.lineTo(7040, 1600);
		p1.closePath();

		p1.moveTo(5760, 1280);
		p1.lineTo(5760, 640);
		p1.lineTo(6510, 640);
		p1.curveTo(6862, 640, 7166, 766, 7415, 1015);
		p1.lineTo(8585, 2185);
		p1.curveTo(8834, 2434, 8960, 2738, 8960, 3090);
		p1.lineTo(8960, 4480);
		p1.lineTo(8320, 4480);
		p1.lineTo(8320, 3520);
		p1.curveTo(8320, 3344, 8176, 3200, 8000, 3200);
		p1.lineTo(6400, 3200);
		p1.lineTo(6400, 1600);
		p1.curveTo(6400, 1424, 6256, 1280, 6080, 1280);
		p1.lineTo(5760, 1280);
		p1.closePath();

		p1.moveTo(8320, 5760);
		p1.lineTo(8960, 5760);
		p1.lineTo(8960, 9600);
		p1.lineTo(5760, 9600);
		p1.lineTo(5760, 8960);
		p1.lineTo(8320, 8960);
		p1.lineTo(8320, 5760);
		p1.closePath();

		p1.moveTo(4480, 8960);
		p1.lineTo(4480, 9600);
		p1.lineTo(1280, 9600);
		p1.lineTo(1280, 5760);
		p1.lineTo(1920, 5760);
		p1.lineTo(1920, 8960);
		p1.lineTo(4480, 8960);
		p1.closePath();

		// p2 below sets no paint of its own, so it reuses this one.
		g2d.setPaint(over ? color : disabledColor);
		g2d.fill(p1);

		GeneralPath p2 = new GeneralPath();
		p2.moveTo(3200, 3840);
		p2.lineTo(3200, 6400);
		p2.lineTo(6984, 6400);
		p2.lineTo(6984, 3840);
		p2.lineTo(3200, 3840);
		p2.closePath();

		// Wound opposite to the outer rectangle, so under the non-zero rule this loop becomes a
		// hole and p2 draws a frame.
		p2.moveTo(3840, 5760);
		p2.lineTo(3840, 4480);
		p2.lineTo(6344, 4480);
		p2.lineTo(6344, 5760);
		p2.lineTo(3840, 5760);
		p2.closePath();

		g2d.fill(p2);

		// Bars in the left and right gaps. They extend 640 units past the page edges at 1280 and
		// 8960.
		GeneralPath p3 = new GeneralPath();
		p3.moveTo(640, 4800);
		p3.lineTo(640, 5440);
		p3.lineTo(2880, 5440);
		p3.lineTo(2880, 4800);
		p3.lineTo(640, 4800);
		p3.closePath();

		p3.moveTo(7360, 4800);
		p3.lineTo(7360, 5440);
		p3.lineTo(9600, 5440);
		p3.lineTo(9600, 4800);
		p3.lineTo(7360, 4800);
		p3.closePath();

		g2d.setPaint(over ? highlightColor : disabledColor);
		g2d.fill(p3);

		// Bars in the bottom and top gaps, reaching past the page to 9912 and 320.
		GeneralPath p4 = new GeneralPath();
		p4.moveTo(4802, 6712);
		p4.lineTo(4802, 9912);
		p4.lineTo(5442, 9912);
		p4.lineTo(5442, 6712);
		p4.lineTo(4802, 6712);
		p4.closePath();

		p4.moveTo(4800, 320);
		p4.lineTo(4800, 3520);
		p4.lineTo(5440, 3520);
		p4.lineTo(5440, 320);
		p4.lineTo(4800, 320);
		p4.closePath();

		g2d.fill(p4);

		// Restores the caller's transform.
		g2d.setTransform(t.pop());
	}

}
