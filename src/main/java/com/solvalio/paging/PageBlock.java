/*
 * Contract for a positioned block of page content: its offsets place it on the page, getItems
 * exposes its layout boxes, and paint draws it.
 */
package com.solvalio.paging;

import com.solvalio.layout2.LayoutBox;

import java.awt.Graphics2D;
import java.util.List;

public interface PageBlock {
	public void paint(Graphics2D g2d);

	public void setOffsetX(float offsetX);

	public void setOffsetY(float offsetY);

	public float getOffsetY();

	public float getOffsetX();

	public List<LayoutBox> getItems();

	public float getContentWidth();

	public boolean isContinued();
}
