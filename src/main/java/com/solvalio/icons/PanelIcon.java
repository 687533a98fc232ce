/*
 * Paints a fixed vector glyph: two small bars at the top and bottom edges, a wide rectangular ring
 * in the upper half and a smaller ring below it. paint saves the caller's transform, scales by
 * 0.1, fills each shape with a paint picked by alt, then restores the transform.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PanelIcon extends BaseIcon {
	public PanelIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paint(Graphics2D g2, boolean alt) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2.getTransform());
		// Concatenates with the caller's transform, so (9600, 9600) in path units lands at (960,
		// 960).
		g2.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath feet = new GeneralPath();
		feet.moveTo(5440, 8640);
		feet.lineTo(4800, 8640);
		feet.lineTo(4800, 9600);
		feet.lineTo(5440, 9600);
		feet.lineTo(5440, 8640);
		feet.closePath();
		feet.moveTo(5440, 640);
		feet.lineTo(4800, 640);
		feet.lineTo(4800, 1600);
		feet.lineTo(5440, 1600);
		feet.lineTo(5440, 640);
		feet.closePath();
		g2.setPaint(alt ? color : disabledColor);
		g2.fill(feet);

		GeneralPath frame = new GeneralPath();
		frame.moveTo(8320, 1920);
		frame.lineTo(1920, 1920);
		frame.lineTo(1920, 5120);
		frame.lineTo(8320, 5120);
		frame.lineTo(8320, 1920);
		frame.closePath();
		// Wound opposite to the outer rectangle, so GeneralPath's default non-zero winding rule
		// cuts it out and leaves a 640-unit ring.
		frame.moveTo(2560, 2560);
		frame.lineTo(7680, 2560);
		frame.lineTo(7680, 4480);
		frame.lineTo(2560, 4480);
		frame.lineTo(2560, 2560);
		frame.closePath();
		g2.setPaint(alt ? highlightColor : disabledColor);
		g2.fill(frame);

		GeneralPath wheel = new GeneralPath();
		wheel.moveTo(7040, 5760);
		wheel.lineTo(3200, 5760);
		wheel.lineTo(3200, 8320);
		wheel.lineTo(7040, 8320);
		wheel.lineTo(7040, 5760);
		wheel.closePath();
		wheel.moveTo(3840, 6400);
		wheel.lineTo(6400, 6400);
		wheel.lineTo(6400, 7680);
		wheel.lineTo(3840, 7680);
		wheel.lineTo(3840, 6400);
		wheel.closePath();
		// No setPaint here, so this shape reuses the paint set for frame.
		g2.fill(wheel);

		g2.setTransform(transforms.pop());
	}
}
