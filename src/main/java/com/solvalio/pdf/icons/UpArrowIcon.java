package com.solvalio.pdf.icons;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * The "UpArrow" note icon: a broad arrow pointing up.
 */
public class UpArrowIcon extends GridIcon {

	public UpArrowIcon(double width, double height) {
		super(width, height);
	}

	@Override
	Shape createOutline() {
		// The grid's y axis points down, so the tip has the smallest y.
		GeneralPath gp = new GeneralPath();
		gp.moveTo(5120, 640);
		// The head spans x 1280..8960 and the shaft 3840..6400, both centred on x 5120.
		gp.lineTo(8960, 5120);
		gp.lineTo(6400, 5120);
		gp.lineTo(6400, 9600);
		gp.lineTo(3840, 9600);
		gp.lineTo(3840, 5120);
		gp.lineTo(1280, 5120);
		gp.closePath();
		return gp;
	}
}
