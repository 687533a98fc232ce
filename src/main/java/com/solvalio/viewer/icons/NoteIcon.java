/*
 * Builds one closed bubble path with a tail at the lower left and fills it with the annotation
 * colour. It then outlines the bubble and draws three text lines with one shared dark stroke.
 */
package com.solvalio.viewer.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

import com.solvalio.rb.icons.BaseIcon;

/**
 * A speech-bubble note filled with the colour of a sticky-note annotation, with lines of text in
 * black, for the comments list.
 */
public class NoteIcon extends BaseIcon {

	public NoteIcon(int size, Color color) {
		this.size = size;
		this.fillColor = color;
	}

	@Override
	public String cacheKey() {
		return super.cacheKey() + (fillColor != null ? Integer.toHexString(fillColor.getRGB()) : "");
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		AffineTransform saved = g.getTransform();
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath bubble = new GeneralPath();
		bubble.moveTo(960, 960);
		bubble.lineTo(9280, 960);
		bubble.lineTo(9280, 7040);
		bubble.lineTo(4480, 7040);
		// This is the tip of the tail, below the body, which ends at 7040.
		bubble.lineTo(2240, 9280);
		bubble.lineTo(2560, 7040);
		bubble.lineTo(960, 7040);
		bubble.closePath();

		g.setPaint(!enabled ? disabledColor : fillColor != null ? fillColor : color);
		g.fill(bubble);
		// When the icon is disabled, the outline is a darker shade of the disabled colour, so it
		// stays visible against the disabled fill. The text lines below use this same paint and
		// the 480 stroke.
		g.setPaint(enabled ? Color.darkGray : disabledColor.darker());
		g.setStroke(new BasicStroke(480f));
		g.draw(bubble);

		// lines of text
		g.draw(new Line2D.Double(2560, 2880, 7680, 2880));
		g.draw(new Line2D.Double(2560, 4160, 7680, 4160));
		g.draw(new Line2D.Double(2560, 5440, 5760, 5440));

		g.setTransform(saved);
	}
}
