package com.solvalio.pdf.icons;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

/**
 * The "Circle" note icon: a ring centred in the grid.
 */
public class CircleIcon extends GridIcon {

	public CircleIcon(double width, double height) {
		super(width, height);
	}

	@Override
	Shape createOutline() {
		// The outer disc is inset 640 on each side (640 + 8960 = 9600); the hole is centred too:
		// 2560 + 5120 / 2 = 5120.
		Area ring = new Area(new Ellipse2D.Double(640, 640, 8960, 8960));
		ring.subtract(new Area(new Ellipse2D.Double(2560, 2560, 5120, 5120)));
		return ring;
	}
}
