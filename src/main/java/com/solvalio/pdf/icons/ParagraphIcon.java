package com.solvalio.pdf.icons;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * The "Paragraph" note icon: a pilcrow, a round bowl at the top left joined to two stems.
 */
public class ParagraphIcon extends GridIcon {

	public ParagraphIcon(double width, double height) {
		super(width, height);
	}

	@Override
	Shape createOutline() {
		// The bowl is centred at (4160, 3520) with radius 2240.
		Area sign = new Area(new Ellipse2D.Double(1920, 1280, 4480, 4480));
		// The right half of the bowl is cut off square where the first stem starts.
		sign.subtract(new Area(new Rectangle2D.Double(4800, 1280, 1600, 4480)));
		// A bar 960 high from x 4160 to 8000 joins the bowl to both stems.
		sign.add(new Area(new Rectangle2D.Double(4160, 1280, 3840, 960)));
		// Stems at x 4800..5760 and 7040..8000 run down to y 8960; the cut above ends at 4800, so
		// the bowl meets the first stem flush.
		sign.add(new Area(new Rectangle2D.Double(4800, 1280, 960, 7680)));
		sign.add(new Area(new Rectangle2D.Double(7040, 1280, 960, 7680)));
		return sign;
	}
}
