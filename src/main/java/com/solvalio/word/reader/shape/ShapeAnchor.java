/*
 * Turns a Word FSPA anchor into a rectangle by dividing each coordinate by 20, so xaLeft 1440 and
 * xaRight 4320 give x 72 and width 144.
 */
package com.solvalio.word.reader.shape;

import org.apache.poi.hwpf.model.FSPA;

import java.awt.geom.Rectangle2D;

/** This object represents the anchor rectangle of a drawing shape.
 */
public class ShapeAnchor implements Bounded {

	private FSPA anchor;

	public ShapeAnchor(FSPA anchor)
	{
		this.anchor = anchor;
	}

	@Override
	public Rectangle2D getBounds() {
		return new Rectangle2D.Float (anchor.getXaLeft() / 20F, anchor.getYaTop() / 20F, (anchor.getXaRight() - anchor.getXaLeft()) / 20F, (anchor.getYaBottom() - anchor.getYaTop()) / 20F);
	}
}
