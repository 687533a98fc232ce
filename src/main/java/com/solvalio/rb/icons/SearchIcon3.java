/*
 * Paints a single filled shape: a thick circular band open at its lower right, ending in an
 * arrowhead. It is colored by highlightColor on hover and disabledColor otherwise, inside a saved
 * and restored 0.1 scale.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.IconSizes;

public class SearchIcon3 extends SizedIcon2 {
	public SearchIcon3(int iconSize) {
		super();
		// Unlike the raw sizes stored by the other icons here, this size passes through
		// IconSizes.scale first.
		this.size = IconSizes.scale(iconSize);
	}

	@Override
	protected void paint(Graphics2D g2d, boolean over) {
		LinkedList<AffineTransform> t = new LinkedList<AffineTransform>();
		t.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, 0));

		// The band is centred on (4480, 5120), with inner radius 2560 and outer radius 3840. Its
		// right end at y 5120 spans x 7040 to 8320 and widens into a head whose point lies near
		// (7680, 7468).
		GeneralPath p = new GeneralPath();
		p.moveTo(4480, 2560);
		p.curveTo(3066, 2560, 1920, 3706, 1920, 5120);
		p.curveTo(1920, 6534, 3066, 7680, 4480, 7680);
		p.curveTo(4892, 7680, 5281, 7583, 5625, 7410);
		p.lineTo(6198, 8555);
		p.curveTo(5681, 8814, 5097, 8960, 4480, 8960);
		p.curveTo(2359, 8960, 640, 7241, 640, 5120);
		p.curveTo(640, 2999, 2359, 1280, 4480, 1280);
		p.curveTo(6601, 1280, 8320, 2999, 8320, 5120);
		p.lineTo(9327, 4113);
		p.curveTo(9428, 4012, 9600, 4084, 9600, 4226);
		p.lineTo(9600, 5385);
		p.curveTo(9600, 5561, 9537, 5713, 9413, 5838);
		p.lineTo(7906, 7344);
		p.curveTo(7782, 7468, 7578, 7468, 7454, 7344);
		p.lineTo(5947, 5838);
		p.curveTo(5823, 5713, 5760, 5561, 5760, 5385);
		p.lineTo(5760, 4226);
		p.curveTo(5760, 4084, 5932, 4012, 6033, 4113);
		p.lineTo(7040, 5120);
		p.curveTo(7040, 3706, 5894, 2560, 4480, 2560);
		p.closePath();

		g2d.setPaint(over ? highlightColor : disabledColor);
		g2d.fill(p);

		g2d.setTransform(t.pop());
	}

}
