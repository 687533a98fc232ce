/*
 * Paints one filled glyph: a rounded rectangle with a ring and an angular shape cut out of it,
 * plus a dot left solid inside the ring. When a platform and license check passes, a badge is
 * painted on top. Coordinates are written at ten times drawing units and scaled down by 0.1. The
 * caller's transform is pushed onto a list before scaling and popped at the end, and the list is
 * handed to drawBadge while it still holds that transform.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.util.LicenseValidator;

public class CameraIcon extends BaseIcon {
	public CameraIcon(int iconSize) {
		super();
		this.size = iconSize;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean over) {
		LinkedList<AffineTransform> t = new LinkedList<AffineTransform>();
		t.push(g2d.getTransform());
		// Maps authored units to tenths, so the rectangle's right edge at 9600 lands at 960.
		g2d.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, 0));

		// A new GeneralPath uses the non-zero winding rule, so the direction of each subpath
		// decides what is filled. This outline runs clockwise on screen, giving its inside a
		// winding of one.
		GeneralPath p = new GeneralPath();
		p.moveTo(1280, 3200);
		p.lineTo(8960, 3200);
		p.curveTo(9313, 3200, 9600, 3487, 9600, 3840);
		p.lineTo(9600, 6400);
		p.curveTo(9600, 6752, 9313, 7040, 8960, 7040);
		p.lineTo(1280, 7040);
		p.curveTo(927, 7040, 640, 6752, 640, 6400);
		p.lineTo(640, 3840);
		p.curveTo(640, 3487, 927, 3200, 1280, 3200);
		p.closePath();

		// The ring's outer loop runs left, bottom, right, top, which is counterclockwise. The band
		// between it and the inner loop sums to zero and stays empty.
		p.moveTo(2560.000000, 5135.000000);
		p.curveTo(2560.000000, 5529.000000, 2671.000000, 5839.000000, 2892.000000, 6063.000000);
		p.curveTo(3113.000000, 6288.000000, 3411.000000, 6400.000000, 3786.000000, 6400.000000);
		p.curveTo(4156.000000, 6400.000000, 4452.000000, 6287.000000, 4673.000000, 6061.000000);
		p.curveTo(4894.000000, 5836.000000, 5005.000000, 5523.000000, 5005.000000, 5123.000000);
		p.curveTo(5005.000000, 4720.000000, 4894.000000, 4406.000000, 4671.000000, 4179.000000);
		p.curveTo(4447.000000, 3953.000000, 4151.000000, 3840.000000, 3779.000000, 3840.000000);
		p.curveTo(3574.000000, 3840.000000, 3393.000000, 3873.000000, 3235.000000, 3938.000000);
		p.curveTo(3118.000000, 3987.000000, 3009.000000, 4061.000000, 2910.000000, 4161.000000);
		p.curveTo(2811.000000, 4261.000000, 2732.000000, 4374.000000, 2676.000000, 4500.000000);
		p.curveTo(2599.000000, 4671.000000, 2560.000000, 4883.000000, 2560.000000, 5135.000000);
		p.closePath();

		// The inner loop runs left, top, right, bottom, which is clockwise again. The disc inside
		// it sums back to one and is filled.
		p.moveTo(3084.000000, 5118.000000);
		p.curveTo(3084.000000, 4834.000000, 3149.000000, 4621.000000, 3277.000000, 4479.000000);
		p.curveTo(3406.000000, 4339.000000, 3575.000000, 4268.000000, 3785.000000, 4268.000000);
		p.curveTo(3995.000000, 4268.000000, 4164.000000, 4337.000000, 4290.000000, 4477.000000);
		p.curveTo(4418.000000, 4616.000000, 4481.000000, 4828.000000, 4481.000000, 5111.000000);
		p.curveTo(4481.000000, 5398.000000, 4416.000000, 5613.000000, 4286.000000, 5757.000000);
		p.curveTo(4155.000000, 5900.000000, 3988.000000, 5972.000000, 3785.000000, 5972.000000);
		p.curveTo(3582.000000, 5972.000000, 3414.000000, 5900.000000, 3282.000000, 5755.000000);
		p.curveTo(3150.000000, 5610.000000, 3084.000000, 5398.000000, 3084.000000, 5118.000000);
		p.closePath();

		// Traced along the bottom to the right, then back and down the left edge, so it runs
		// counterclockwise and is cut out of the rectangle.
		p.moveTo(5409f, 6355f);
		p.lineTo(5919f, 6355f);
		p.lineTo(5919f, 5608f);
		p.lineTo(6329f, 5195f);
		p.lineTo(7022f, 6355f);
		p.lineTo(7680f, 6355f);
		p.lineTo(6680f, 4847f);
		p.lineTo(7631f, 3885f);
		p.lineTo(6947f, 3885f);
		p.lineTo(5919f, 4979f);
		p.lineTo(5919f, 3885f);
		p.lineTo(5409f, 3885f);
		p.lineTo(5409f, 6355f);
		p.closePath();

		// The whole glyph is a single fill, in highlightColor on hover and disabledColor
		// otherwise.
		g2d.setPaint(over ? highlightColor : disabledColor);
		g2d.fill(p);

		// Both conditions must hold, and the flags must be exactly zero. The badge is drawn after
		// the glyph so it overlaps it, and before the pop so it runs under the scaled transform.
		if (PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0) {
			drawBadge(g2d, t);
		}

		// Restores the transform the caller passed in.
		g2d.setTransform(t.pop());
	}

}
