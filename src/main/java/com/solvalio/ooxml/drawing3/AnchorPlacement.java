package com.solvalio.ooxml.drawing3;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * An anchored drawing object placed on a region of a worksheet. The page block translates to
 * (getWidth(), getHeight()) before painting, so those two give the object's sheet position made
 * relative to the top-left corner of the region, and paint draws it at the origin.
 */
public class AnchorPlacement implements Renderable
{
	private Anchor anchor;
	private Rectangle2D region;
	private Rectangle2D sheetBounds;

	public AnchorPlacement(Anchor anchor, Rectangle2D region, Rectangle2D sheetBounds)
	{
		this.anchor = anchor;
		this.region = region;
		this.sheetBounds = sheetBounds;
	}

	@Override
	public void paint(Graphics2D g)
	{
		// The object keeps its size on the sheet; its position is already applied by the
		// translation.
		Rectangle2D bounds = new Rectangle2D.Double(0, 0, sheetBounds.getWidth(), sheetBounds.getHeight());
		anchor.paint(g, bounds);
	}

	@Override
	public float getWidth()
	{
		// For example, an object at x 150 in a region that starts at x 100 gives 50.
		return (float) (sheetBounds.getX() - region.getX());
	}

	@Override
	public float getHeight()
	{
		return (float) (sheetBounds.getY() - region.getY());
	}
}
