/*
 * Builds the outline as one closed seven-corner polygon on the 10240-unit grid, which GridIcon
 * scales and draws.
 */
package com.solvalio.pdf.icons;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * The "RightArrow" note icon: a broad arrow pointing right.
 */
public class RightArrowIcon extends GridIcon {

	public RightArrowIcon(double width, double height) {
		super(width, height);
	}

	@Override
	Shape createOutline() {
		GeneralPath gp = new GeneralPath();
		// The shaft runs from x 640 to 5120 between y 3840 and 6400. The head spans y 1280 to
		// 8960, with its tip at (9600, 5120), the grid's vertical middle.
		gp.moveTo(640, 3840);
		gp.lineTo(5120, 3840);
		gp.lineTo(5120, 1280);
		gp.lineTo(9600, 5120);
		gp.lineTo(5120, 8960);
		gp.lineTo(5120, 6400);
		gp.lineTo(640, 6400);
		gp.closePath();
		return gp;
	}
}
