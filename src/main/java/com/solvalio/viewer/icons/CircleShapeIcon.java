/*
 * Draws a thick ring in the colour given for an annotation, falling back to the theme colour when
 * none is given; that colour also goes into the cache key.
 */
package com.solvalio.viewer.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;

import com.solvalio.rb.icons.BaseIcon;

/**
 * Circle outline in the colour of an ellipse annotation, for the comments list.
 */
public class CircleShapeIcon extends BaseIcon {

	public CircleShapeIcon(int size, Color color) {
		this.size = size;
		this.fillColor = color;
	}

	@Override
	public String cacheKey() {
		// Opaque red appends "ffff0000" (alpha included), so rings of different colours get
		// distinct keys; a null colour appends nothing.
		return super.cacheKey() + (fillColor != null ? Integer.toHexString(fillColor.getRGB()) : "");
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		AffineTransform saved = g.getTransform();
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		g.setPaint(!enabled ? disabledColor : fillColor != null ? fillColor : color);

		g.setStroke(new BasicStroke(1280f));
		g.draw(new Ellipse2D.Double(1280, 1280, 7680, 7680));

		g.setTransform(saved);
	}
}
