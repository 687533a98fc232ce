/*
 * Paints a fixed vector glyph: two small bars at the outer edges, a tall rectangular ring on the
 * left and a shorter one on the right. paint saves the caller's transform, scales by 0.1 and fills
 * the shapes in order with paints picked by alt. It then restores the transform so that later
 * drawing on g2 is unaffected.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class WindowIcon extends BaseIcon {
	public WindowIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paint(Graphics2D g2, boolean alt) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2.getTransform());
		// Multiplies path coordinates by 0.1 on top of the caller's transform, so x = 8640 lands
		// at 864.
		g2.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath sill = new GeneralPath();
		sill.moveTo(8640, 7680);
		sill.lineTo(8640, 8320);
		sill.lineTo(9600, 8320);
		sill.lineTo(9600, 7680);
		sill.lineTo(8640, 7680);
		sill.closePath();
		sill.moveTo(640, 7680);
		sill.lineTo(640, 8320);
		sill.lineTo(1600, 8320);
		sill.lineTo(1600, 7680);
		sill.lineTo(640, 7680);
		sill.closePath();
		g2.setPaint(alt ? color : disabledColor);
		g2.fill(sill);

		GeneralPath mullion = new GeneralPath();
		mullion.moveTo(1920, 1920);
		mullion.lineTo(1920, 8320);
		mullion.lineTo(5120, 8320);
		mullion.lineTo(5120, 1920);
		mullion.lineTo(1920, 1920);
		mullion.closePath();
		// Runs opposite to the outer rectangle, so the default non-zero winding rule cuts a hole
		// and leaves a 640-unit frame; the transom's inner path works the same way.
		mullion.moveTo(2560, 7680);
		mullion.lineTo(2560, 2560);
		mullion.lineTo(4480, 2560);
		mullion.lineTo(4480, 7680);
		mullion.lineTo(2560, 7680);
		mullion.closePath();
		g2.setPaint(alt ? highlightColor : disabledColor);
		g2.fill(mullion);

		GeneralPath transom = new GeneralPath();
		transom.moveTo(5760, 4480);
		transom.lineTo(5760, 8320);
		transom.lineTo(8320, 8320);
		transom.lineTo(8320, 4480);
		transom.lineTo(5760, 4480);
		transom.closePath();
		transom.moveTo(6400, 7680);
		transom.lineTo(6400, 5120);
		transom.lineTo(7680, 5120);
		transom.lineTo(7680, 7680);
		transom.lineTo(6400, 7680);
		transom.closePath();
		// No setPaint before this fill, so it reuses the highlightColor or disabledColor set for the
		// previous shape; reordering the shapes would change its colour.
		g2.fill(transom);

		g2.setTransform(transforms.pop());
	}
}
