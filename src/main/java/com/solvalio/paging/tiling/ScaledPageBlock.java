/*
 * Wraps a PageBlock so that it paints scaled by a fixed factor. Offsets, items and the continued
 * flag pass through to the inner block unchanged, and only the content width is multiplied: for
 * example, 200 at scale 0.5 gives 100.
 */
package com.solvalio.paging.tiling;

import com.solvalio.layout2.LayoutBox;
import com.solvalio.paging.PageBlock;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.List;

public class ScaledPageBlock implements PageBlock {

	private double scale;
	private PageBlock inner;

	public ScaledPageBlock(PageBlock inner, double scale) {
		this.inner = inner;
		this.scale = scale;
	}

	@Override
	public void paint(Graphics2D g) {
		// Restoring the saved transform, rather than scaling back by 1/scale, returns the caller's
		// exact state even when scale is 0.
		AffineTransform orig = g.getTransform();
		g.scale(scale, scale);
		inner.paint(g);
		g.setTransform(orig);
	}

	@Override
	public void setOffsetX(float offset) {
		this.inner.setOffsetX(offset);
	}

	@Override
	public void setOffsetY(float offset) {
		this.inner.setOffsetY(offset);
	}

	@Override
	public float getOffsetY() {
		return this.inner.getOffsetY();
	}

	@Override
	public float getOffsetX() {
		return this.inner.getOffsetX();
	}

	@Override
	public List<LayoutBox> getItems() {
		return inner.getItems();
	}

	@Override
	public float getContentWidth() {
		float contentWidth = inner.getContentWidth();
		return (float) scale * contentWidth;
	}

	@Override
	public boolean isContinued() {
		return this.inner.isContinued();
	}

}
