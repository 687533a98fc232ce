/*
 * Paints a stepped ring with a diagonal handle and either a plus or a minus inside the ring,
 * chosen at construction. The handle, ring and sign each get their own fill, in that order, and
 * antialiasing is switched off for the ring only. The caller's transform is saved before a 0.1
 * scale and restored at the end. The cache key carries the plus-or-minus choice.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ZoomIcon extends ScalableIcon {

	/**
	 * True selects the plus and the "In" key suffix; false selects the minus and "Out".
	 */
	private boolean bIn = false;

	@Override
	protected int getSize() {
		return 9498;
	}

	public ZoomIcon(int iconSize, boolean in) {
		super();

		this.size = iconSize;
		bIn = in;
	}

	@Override
	public String cacheKey() {
		// An in and an out icon that match in everything else still get distinct keys.
		return super.cacheKey() + (bIn ? "In" : "Out");
	}

	@Override
	protected void paint(Graphics2D g2d, boolean over) {
		LinkedList<AffineTransform> t = new LinkedList<AffineTransform>();
		t.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, 0));

		// The handle is a rounded bar running from near (5542, 6494) out to (9498, 8546). It
		// starts just beyond the ring's lower right corner.
		GeneralPath p = new GeneralPath();
		p.moveTo(5666.000000, 6494.000000);
		p.lineTo(6494.000000, 5666.000000);
		p.curveTo(6618.000000, 5542.000000, 6822.000000, 5542.000000, 6846.000000, 5666.000000);
		p.lineTo(9374.000000, 8094.000000);
		p.curveTo(9498.000000, 8218.000000, 9498.000000, 8422.000000, 9374.000000, 8546.000000);
		p.lineTo(8546.000000, 9374.000000);
		p.curveTo(8422.000000, 9498.000000, 8218.000000, 9498.000000, 8094.000000, 9374.000000);
		p.lineTo(5666.000000, 6946.000000);
		p.curveTo(5542.000000, 6822.000000, 5542.000000, 6618.000000, 5666.000000, 6494.000000);
		p.closePath();

		// The hover color of the handle is fixed here rather than taken from highlightColor.
		g2d.setPaint(over ? new Color(0xedc87e) : disabledColor);
		g2d.fill(p);

		// The stepped ring is pixel-aligned, so it is drawn without antialiasing
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		// Every ring block lies on a grid of 426.667 units, which is 6400 divided by 15. The ring
		// spans 0 to 6400 on both axes, so its centre is (3200, 3200).
		GeneralPath p2 = new GeneralPath();
		p2.moveTo(2133.333, 0);
		p2.lineTo(4266.667, 0);
		p2.lineTo(4266.667, 426.667);
		p2.lineTo(2133.333, 426.667);
		p2.closePath();

		p2.moveTo(4266.667, 426.667);
		p2.lineTo(5120, 426.667);
		p2.lineTo(5120, 853.333);
		p2.lineTo(4266.667, 853.333);
		p2.closePath();

		p2.moveTo(5120, 853.333);
		p2.lineTo(5546.667, 853.333);
		p2.lineTo(5546.667, 1280);
		p2.lineTo(5120, 1280);
		p2.closePath();

		p2.moveTo(5546.667, 1280);
		p2.lineTo(5973.333, 1280);
		p2.lineTo(5973.333, 2133.333);
		p2.lineTo(5546.667, 2133.333);
		p2.closePath();

		p2.moveTo(5973.333, 2133.333);
		p2.lineTo(6400, 2133.333);
		p2.lineTo(6400, 4266.667);
		p2.lineTo(5973.333, 4266.667);
		p2.closePath();

		// This one polygon covers several steps of the lower right corner that other quarters draw
		// as separate blocks.
		p2.moveTo(5546.667, 4266.667);
		p2.lineTo(5973.333, 4266.667);
		p2.lineTo(5973.333, 5120);
		p2.lineTo(6400, 5120);
		p2.lineTo(6400, 5973.333);
		p2.lineTo(5973.333, 5973.333);
		p2.lineTo(5973.333, 6400);
		p2.lineTo(5120, 6400);
		p2.lineTo(5120, 5973.333);
		p2.lineTo(4266.667, 5973.333);
		p2.lineTo(4266.667, 5546.667);
		p2.lineTo(5120, 5546.667);
		p2.lineTo(5120, 5120);
		p2.lineTo(5546.667, 5120);
		p2.closePath();

		p2.moveTo(2133.333, 5973.333);
		p2.lineTo(4266.667, 5973.333);
		p2.lineTo(4266.667, 6400);
		p2.lineTo(2133.333, 6400);
		p2.closePath();

		p2.moveTo(1280, 5546.667);
		p2.lineTo(2133.333, 5546.667);
		p2.lineTo(2133.333, 5973.333);
		p2.lineTo(1280, 5973.333);
		p2.closePath();

		p2.moveTo(853.333, 5120);
		p2.lineTo(1280, 5120);
		p2.lineTo(1280, 5546.667);
		p2.lineTo(853.333, 5546.667);
		p2.closePath();

		p2.moveTo(426.667, 4266.667);
		p2.lineTo(853.333, 4266.667);
		p2.lineTo(853.333, 5120);
		p2.lineTo(426.667, 5120);
		p2.closePath();

		p2.moveTo(0, 2133.333);
		p2.lineTo(426.667, 2133.333);
		p2.lineTo(426.667, 4266.667);
		p2.lineTo(0, 4266.667);
		p2.closePath();

		p2.moveTo(426.667, 1280);
		p2.lineTo(853.333, 1280);
		p2.lineTo(853.333, 2133.333);
		p2.lineTo(426.667, 2133.333);
		p2.closePath();

		p2.moveTo(853.333, 853.333);
		p2.lineTo(1280, 853.333);
		p2.lineTo(1280, 1280);
		p2.lineTo(853.333, 1280);
		p2.closePath();

		p2.moveTo(1280, 426.667);
		p2.lineTo(2133.333, 426.667);
		p2.lineTo(2133.333, 853.333);
		p2.lineTo(1280, 853.333);
		p2.closePath();

		// Base color on hover, as opposed to the highlight color the sign uses.
		g2d.setPaint(over ? color : disabledColor);
		g2d.fill(p2);

		// Sets antialiasing on rather than restoring its earlier value. The hint is not part of
		// the saved transform, so it is still on after paint returns.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		GeneralPath p3;
		// A plus whose arms span 1280 to 5120 with thickness 1280, centred on the ring's centre
		// (3200, 3200).
		if (bIn) {
			p3 = new GeneralPath();
			p3.moveTo(1280, 2560);
			p3.lineTo(2560, 2560);
			p3.lineTo(2560, 1280);
			p3.lineTo(3840, 1280);
			p3.lineTo(3840, 2560);
			p3.lineTo(5120, 2560);
			p3.lineTo(5120, 3840);
			p3.lineTo(3840, 3840);
			p3.lineTo(3840, 5120);
			p3.lineTo(2560, 5120);
			p3.lineTo(2560, 3840);
			p3.lineTo(1280, 3840);
			p3.closePath();
		} else {
			p3 = new GeneralPath();
			p3.moveTo(1280, 2560);
			p3.lineTo(5120, 2560);
			p3.lineTo(5120, 3840);
			p3.lineTo(1280, 3840);
			p3.closePath();
		}

		g2d.setPaint(over ? highlightColor : disabledColor);
		g2d.fill(p3);

		// Restores the caller's transform.
		g2d.setTransform(t.pop());
	}
}
