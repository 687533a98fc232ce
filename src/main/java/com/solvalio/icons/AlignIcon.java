/*
 * Fills an alignment figure in a 0..10240 square that the first transform scales by 0.1: rows of
 * dots along the top and bottom edges, two arrows pointing at them, and outlined bars. The
 * constructor's flag picks the variant, which cacheKey folds into its key and paint turns into an
 * extra rotation. paint saves each transform it replaces on a local stack and restores them in
 * reverse order before returning.
 */
package com.solvalio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.rb.icons.BaseIcon;

public class AlignIcon extends BaseIcon {
	private boolean alignWidth = false;

	public AlignIcon(int size, boolean width) {
		this.size = size;
		alignWidth = width;
	}

	@Override
	public String cacheKey() {
		// The key varies with both the variant and getIconHeight(); if that returns 16, the width
		// variant gets "AlignWidthSVG16".
		return (alignWidth ? "AlignWidthSVG" : "AlignHeightSVG") + getIconHeight ();
	}

	@Override
	protected void paint(Graphics2D g2d, boolean hyper) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());

		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		// the width variant is the height variant rotated by 90 degrees
		if (alignWidth) {
			transforms.push(g2d.getTransform());
			// This matrix gives x' = 10240 - y and y' = x, so (0, 0) lands on (10240, 0) and (0,
			// 10240) lands on (0, 0), keeping the figure inside the same square.
			g2d.transform(new AffineTransform(0, 1, -1, 0, 10240, 0));
		}

		g2d.setPaint(hyper ? color : disabledColor);
		g2d.fill(new Ellipse2D.Double(2560, 9600, 640, 640));
		g2d.fill(new Ellipse2D.Double(3840, 9600, 640, 640));
		g2d.fill(new Ellipse2D.Double(5120, 9600, 640, 640));
		g2d.fill(new Ellipse2D.Double(6400, 9600, 640, 640));
		g2d.fill(new Ellipse2D.Double(2560, 0, 640, 640));
		g2d.fill(new Ellipse2D.Double(3840, 0, 640, 640));
		g2d.fill(new Ellipse2D.Double(5120, 0, 640, 640));
		g2d.fill(new Ellipse2D.Double(6400, 0, 640, 640));
		
		// Each inner rectangle runs opposite to its outer one, so under GeneralPath's default
		// non-zero winding rule it cuts a hole, leaving a frame 640 thick (640 - 0, 8320 - 7680).
		GeneralPath cgp3 = new GeneralPath();
		cgp3.moveTo(7680, 0);
		cgp3.lineTo(10240, 0);
		cgp3.lineTo(10240, 10240);
		cgp3.lineTo(7680, 10240);
		cgp3.closePath();
		cgp3.moveTo(9600, 640);
		cgp3.lineTo(8320, 640);
		cgp3.lineTo(8320, 9600);
		cgp3.lineTo(9600, 9600);
		cgp3.closePath();
		// The arrow tips sit at (5120, 8960) and (5120, 1280), pointing at the bottom and top dot
		// rows.
		cgp3.moveTo(3200, 7680);
		cgp3.lineTo(4480, 7680);
		cgp3.lineTo(4480, 6400);
		cgp3.lineTo(5760, 6400);
		cgp3.lineTo(5760, 7680);
		cgp3.lineTo(7040, 7680);
		cgp3.lineTo(5120, 8960);
		cgp3.closePath();
		cgp3.moveTo(4480, 2560);
		cgp3.lineTo(3200, 2560);
		cgp3.lineTo(5120, 1280);
		cgp3.lineTo(7040, 2560);
		cgp3.lineTo(5760, 2560);
		cgp3.lineTo(5760, 3840);
		cgp3.lineTo(4480, 3840);
		cgp3.closePath();
		
		g2d.fill(cgp3);
		
		GeneralPath cgp4 = new GeneralPath();
		cgp4.moveTo(0, 0);
		cgp4.lineTo(2560, 0);
		cgp4.lineTo(2560, 10240);
		cgp4.lineTo(0, 10240);
		cgp4.closePath();
		cgp4.moveTo(1920, 640);
		cgp4.lineTo(640, 640);
		cgp4.lineTo(640, 9600);
		cgp4.lineTo(1920, 9600);
		cgp4.closePath();
		cgp4.moveTo(7680, 3200);
		cgp4.lineTo(10240, 3200);
		cgp4.lineTo(10240, 7040);
		cgp4.lineTo(7680, 7040);
		cgp4.closePath();
		cgp4.moveTo(9600, 3840);
		cgp4.lineTo(8320, 3840);
		cgp4.lineTo(8320, 6400);
		cgp4.lineTo(9600, 6400);
		cgp4.closePath();
		
		g2d.setPaint(hyper ? highlightColor : disabledColor);
		g2d.fill(cgp4);
		
		// In the width variant this pop yields the scaled transform and the next one the caller's;
		// otherwise this single pop restores the caller's.
		g2d.setTransform(transforms.pop());
		
		if (alignWidth) {
			g2d.setTransform(transforms.pop());
		}
	}
}
