package com.solvalio.pdf.icons;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * The "Star" note icon: a five-pointed star with one point up.
 */
public class StarIcon extends GridIcon {

	public StarIcon(double width, double height) {
		super(width, height);
	}

	@Override
	Shape createOutline() {
		double cx = BASE_SIZE / 2.0;
		// Moved 400 down (y points down): the top point lands at y 720 and the lower points near y
		// 9403, about even margins.
		double cy = BASE_SIZE / 2.0 + 400;
		double outer = 4800;
		// 0.382 is close to the ratio of the inner to the outer radius of a regular five-pointed
		// star.
		double inner = outer * 0.382;
		GeneralPath gp = new GeneralPath();
		// Ten corners, alternating between the outer and inner radius, starting at the top point.
		for (int i = 0; i < 10; i++) {
			double r = (i % 2 == 0) ? outer : inner;
			// Steps of 36 degrees; -90 degrees is the top because y points down.
			double angle = -Math.PI / 2 + i * Math.PI / 5;
			double x = cx + r * Math.cos(angle);
			double y = cy + r * Math.sin(angle);
			if (i == 0)
				gp.moveTo(x, y);
			else
				gp.lineTo(x, y);
		}
		gp.closePath();
		return gp;
	}
}
