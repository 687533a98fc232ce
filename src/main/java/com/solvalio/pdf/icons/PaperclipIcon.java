/*
 * Renders a paperclip into a FormXObjectWriter at the size given to the constructor. draw traces
 * the whole wire, outer and inner walls, as a single closed outline on a 10240-unit grid with y
 * pointing down. It maps that outline through one flip-and-scale transform and fills it with the
 * setColor colour under a black stroke.
 */
package com.solvalio.pdf.icons;

import com.solvalio.pdf.io.FormXObjectWriter;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class PaperclipIcon implements Icon2 {
	private double width;
	private double height;

	private static final int BASE_WIDTH = 10240;
	private static final int BASE_HEIGHT = 10240;
	private static final float STROKE_WIDTH = 0.75f;

	private Color color;

	public PaperclipIcon(double width, double height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void setColor(Color c) {
		color = c;
	}

	@Override
	public void draw(FormXObjectWriter writer) {
		GeneralPath gp = new GeneralPath();

		// Both the start point and the final curve end at (5440, 320). Keep these two equal, or
		// closePath will add a visible straight seam.
		gp.moveTo(5440, 320); // (5.3125f, .3125f)
		gp.curveTo(6677, 320, 7680, 1323, 7680, 2560);
		gp.lineTo(7680, 7520); // (7.5f, 7.34375f)
		// This is a radius-160 rounded end of the outer wire, which is 640 units wide here,
		// between x 7040 and 7680.
		gp.curveTo(7680, 7608, 7608, 7680, 7520, 7680);
		gp.lineTo(7200, 7680);
		gp.curveTo(7112, 7680, 7040, 7608, 7040, 7520);
		gp.lineTo(7040, 2560);
		// From here the outline follows the inner side of the wire back around the bends, keeping
		// the same 640-unit width.
		gp.curveTo(7040, 1676, 6324, 960, 5440, 960);
		gp.curveTo(4556, 960, 3840, 1676, 3840, 2560);
		gp.lineTo(3840, 8160);
		gp.curveTo(3840, 8779, 4341, 9280, 4960, 9280);
		gp.curveTo(5579, 9280, 6080, 8779, 6080, 8160);
		gp.lineTo(6080, 3840);
		gp.curveTo(6080, 3487, 5794, 3200, 5440, 3200);
		gp.curveTo(5087, 3200, 4800, 3487, 4800, 3840);
		gp.lineTo(4800, 6880);
		gp.curveTo(4800, 6968, 4728, 7040, 4640, 7040);
		gp.lineTo(4320, 7040);
		gp.curveTo(4232, 7040, 4160, 6968, 4160, 6880);
		gp.lineTo(4160, 3840);
		gp.curveTo(4160, 3133, 4733, 2560, 5440, 2560);
		gp.curveTo(6147, 2560, 6720, 3133, 6720, 3840);
		gp.lineTo(6720, 8160);
		gp.curveTo(6720, 9132, 5932, 9920, 4960, 9920);
		gp.curveTo(3988, 9920, 3200, 9132, 3200, 8160);
		gp.lineTo(3200, 2560);
		gp.curveTo(3200, 1323, 4203, 320, 5440, 320);
		gp.closePath();

		// Flip the y axis and scale the path from its 10240-unit grid to the icon size
		AffineTransform at = new AffineTransform(1, 0, 0, -1, 0, height);
		// For a 10 by 20 icon the width ratio wins: scale is 10/10240, so the start (5440, 320)
		// maps to (5.3125, 20 - 0.3125) and the clip fills only the top 10 units.
		double scale = Math.min(width / BASE_WIDTH, height / BASE_HEIGHT);
		at.scale(scale, scale);

		Shape s = at.createTransformedShape(gp);

		writer.setLineWidth(STROKE_WIDTH);
		writer.setFillColor(color);
		writer.setStrokeColor(Color.black);

		writer.drawShape(s);
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public double getHeight() {
		return height;
	}

}
