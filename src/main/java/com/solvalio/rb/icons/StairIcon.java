/*
 * Paints a stepped silhouette in white, then a black band about 640 units thick around it except
 * along its bottom edge, in coordinates up to 10240 scaled to a tenth. The two paths share their
 * first 46 points: the black path retraces the white outline and then returns along a larger outer
 * contour, so the two fills meet edge to edge without overlapping. The value getSize returns
 * equals the largest extent of that outer contour.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class StairIcon extends ScalableIcon{

	/**
	 * Returns 10240, the width and height the black path spans (x and y both run from 0 to 10240)
	 * before the 0.1 scale is applied.
	 */
	@Override
	protected int getSize() {
		return 10240;
	}
	
	public StairIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2.getTransform());

		g2.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));		
		
		GeneralPath stairs = new GeneralPath();
		// The white shape starts on the bottom edge at y 10240, climbs the left side in 640-unit
		// steps, crosses the uneven top and descends the right side back to y 10240 at x 7680.
		// closePath then draws its flat bottom from x 7680 back to 3840.
		stairs.moveTo(3840, 10240);
		stairs.lineTo(3840, 8960);
		stairs.lineTo(3200, 8960);
		stairs.lineTo(3200, 8320);
		stairs.lineTo(2560, 8320);
		stairs.lineTo(2560, 7680);
		stairs.lineTo(1920, 7680);
		stairs.lineTo(1920, 6400);
		stairs.lineTo(1280, 6400);
		stairs.lineTo(1280, 5760);
		stairs.lineTo(640, 5760);
		stairs.lineTo(640, 4480);
		stairs.lineTo(1920, 4480);
		stairs.lineTo(1920, 5120);
		stairs.lineTo(2560, 5120);
		stairs.lineTo(2560, 5760);
		stairs.lineTo(3200, 5760);
		stairs.lineTo(3200, 3840);
		stairs.lineTo(2560, 3840);
		stairs.lineTo(2560, 2560);
		stairs.lineTo(1920, 2560);
		stairs.lineTo(1920, 1280);
		stairs.lineTo(3200, 1280);
		stairs.lineTo(3200, 2560);
		stairs.lineTo(3840, 2560);
		stairs.lineTo(3840, 3840);
		stairs.lineTo(4480, 3840);
		stairs.lineTo(4480, 640);
		stairs.lineTo(5760, 640);
		stairs.lineTo(5760, 3840);
		stairs.lineTo(6400, 3840);
		stairs.lineTo(6400, 1280);
		stairs.lineTo(7680, 1280);
		stairs.lineTo(7680, 4480);
		stairs.lineTo(8320, 4480);
		stairs.lineTo(8320, 3200);
		stairs.lineTo(8960, 3200);
		stairs.lineTo(8960, 2560);
		stairs.lineTo(9600, 2560);
		stairs.lineTo(9600, 5120);
		stairs.lineTo(8960, 5120);
		stairs.lineTo(8960, 7040);
		stairs.lineTo(8320, 7040);
		stairs.lineTo(8320, 8320);
		stairs.lineTo(7680, 8320);
		stairs.lineTo(7680, 10240);
		stairs.closePath();
		
		// Both fills use fixed colors, white here and black below, so neither depends on the
		// enabled flag or the theme.
		g2.setPaint(Color.WHITE);
		g2.fill(stairs);
		
		// Any change to the white outline must be repeated in the first 46 points here; otherwise
		// the black band will overlap the white shape or leave a gap at its edge.
		stairs = new GeneralPath();
		stairs.moveTo(3840, 10240);
		stairs.lineTo(3840, 8960);
		stairs.lineTo(3200, 8960);
		stairs.lineTo(3200, 8320);
		stairs.lineTo(2560, 8320);
		stairs.lineTo(2560, 7680);
		stairs.lineTo(1920, 7680);
		stairs.lineTo(1920, 6400);
		stairs.lineTo(1280, 6400);
		stairs.lineTo(1280, 5760);
		stairs.lineTo(640, 5760);
		stairs.lineTo(640, 4480);
		stairs.lineTo(1920, 4480);
		stairs.lineTo(1920, 5120);
		stairs.lineTo(2560, 5120);
		stairs.lineTo(2560, 5760);
		stairs.lineTo(3200, 5760);
		stairs.lineTo(3200, 3840);
		stairs.lineTo(2560, 3840);
		stairs.lineTo(2560, 2560);
		stairs.lineTo(1920, 2560);
		stairs.lineTo(1920, 1280);
		stairs.lineTo(3200, 1280);
		stairs.lineTo(3200, 2560);
		stairs.lineTo(3840, 2560);
		stairs.lineTo(3840, 3840);
		stairs.lineTo(4480, 3840);
		stairs.lineTo(4480, 640);
		stairs.lineTo(5760, 640);
		stairs.lineTo(5760, 3840);
		stairs.lineTo(6400, 3840);
		stairs.lineTo(6400, 1280);
		stairs.lineTo(7680, 1280);
		stairs.lineTo(7680, 4480);
		stairs.lineTo(8320, 4480);
		stairs.lineTo(8320, 3200);
		stairs.lineTo(8960, 3200);
		stairs.lineTo(8960, 2560);
		stairs.lineTo(9600, 2560);
		stairs.lineTo(9600, 5120);
		stairs.lineTo(8960, 5120);
		stairs.lineTo(8960, 7040);
		stairs.lineTo(8320, 7040);
		stairs.lineTo(8320, 8320);
		stairs.lineTo(7680, 8320);
		stairs.lineTo(7680, 10240);
		// From here the path walks the outer contour back the other way. For example, on the left
		// side it steps out from x 640 to 0 between y 4480 and 5760, so the enclosed region is the
		// band between the two contours.
		stairs.lineTo(8320, 10240);
		stairs.lineTo(8320, 8320);
		stairs.lineTo(8960, 8320);
		stairs.lineTo(8960, 7040);
		stairs.lineTo(9600, 7040);
		stairs.lineTo(9600, 5120);
		stairs.lineTo(10240, 5120);
		stairs.lineTo(10240, 2560);
		stairs.lineTo(9600, 2560);
		stairs.lineTo(9600, 1920);
		stairs.lineTo(8960, 1920);
		stairs.lineTo(8960, 2560);
		stairs.lineTo(8320, 2560);
		stairs.lineTo(8320, 1280);
		stairs.lineTo(7680, 1280);
		stairs.lineTo(7680, 640);
		stairs.lineTo(5760, 640);
		stairs.lineTo(5760, 0);
		stairs.lineTo(4480, 0);
		stairs.lineTo(4480, 640);
		stairs.lineTo(3840, 640);
		stairs.lineTo(3840, 1280);
		stairs.lineTo(3200, 1280);
		stairs.lineTo(3200, 640);
		stairs.lineTo(1920, 640);
		stairs.lineTo(1920, 1280);
		stairs.lineTo(1280, 1280);
		stairs.lineTo(1280, 2560);
		stairs.lineTo(1920, 2560);
		stairs.lineTo(1920, 3840);
		stairs.lineTo(2560, 3840);
		stairs.lineTo(2560, 4480);
		stairs.lineTo(1920, 4480);
		stairs.lineTo(1920, 3840);
		stairs.lineTo(640, 3840);
		stairs.lineTo(640, 4480);
		stairs.lineTo(0, 4480);
		stairs.lineTo(0, 5760);
		stairs.lineTo(640, 5760);
		stairs.lineTo(640, 6400);
		stairs.lineTo(1280, 6400);
		stairs.lineTo(1280, 7680);
		stairs.lineTo(1920, 7680);
		stairs.lineTo(1920, 8320);
		stairs.lineTo(2560, 8320);
		stairs.lineTo(2560, 8960);
		stairs.lineTo(3200, 8960);
		// Closing from (3200, 10240) to (3840, 10240) seals the band's left end at the bottom. The
		// white shape's bottom edge between x 3840 and 7680 therefore gets no black border.
		stairs.lineTo(3200, 10240);
		stairs.closePath();

		g2.setPaint(Color.BLACK);
		g2.fill(stairs);
		
		
		// Restores the transform saved at the start, so the 0.1 scale stays local to this icon.
		g2.setTransform(stack.pop());
	}

}
