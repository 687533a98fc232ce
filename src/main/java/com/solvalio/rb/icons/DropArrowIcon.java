/*
 * Fills a downward triangle, 448 units wide after the one-tenth scale, and restores the caller's
 * transform.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import javax.swing.UIManager;

public class DropArrowIcon extends BaseIcon{

	public DropArrowIcon(int size) {
		this.size = size;
	}
	
	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> list = new LinkedList<AffineTransform>();
		list.push(g2.getTransform());

		g2.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath arrow = new GeneralPath();
		arrow.moveTo(2880.0, 3840.0);
		arrow.lineTo(7360.0, 3840.0);
		arrow.lineTo(5120.0, 6400.0);
		arrow.closePath();

		// When enabled the colour comes from the look and feel's Label.foreground entry, not from
		// the inherited color or highlightColor.
		g2.setPaint(enabled ? UIManager.getColor("Label.foreground") : disabledColor); //$NON-NLS-1$
		g2.fill(arrow);

		g2.setTransform(list.pop());
	}

}
