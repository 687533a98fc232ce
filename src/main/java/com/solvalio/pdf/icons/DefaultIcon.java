package com.solvalio.pdf.icons;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * The "Note" note icon, used for any icon name without an icon of its own: a sheet with a folded
 * corner and three lines of text cut out of it.
 */
public class DefaultIcon extends GridIcon {

	public DefaultIcon(double width, double height) {
		super(width, height);
	}

	@Override
	Shape createOutline() {
		GeneralPath sheet = new GeneralPath();
		// The sheet spans x 1280..8960 and y 640..9600; the corner from (8960, 7040) to (6400,
		// 9600) is cut diagonally.
		sheet.moveTo(1280, 640);
		sheet.lineTo(8960, 640);
		sheet.lineTo(8960, 7040);
		sheet.lineTo(6400, 9600);
		sheet.lineTo(1280, 9600);
		sheet.closePath();

		Area note = new Area(sheet);
		for (int i = 0; i < 3; i++) {
			// Lines at y 2240, 4160 and 6080, each 640 high and 5120 wide from x 2560.
			note.subtract(new Area(new Rectangle2D.Double(2560, 2240 + i * 1920, 5120, 640)));
		}
		// The folded corner is cut out along the fold.
		GeneralPath fold = new GeneralPath();
		// The triangle has legs of 2560 and lies inside the diagonal edge, so it leaves a notch.
		fold.moveTo(8960, 7040);
		fold.lineTo(6400, 7040);
		fold.lineTo(6400, 9600);
		fold.closePath();
		note.subtract(new Area(fold));
		return note;
	}
}
