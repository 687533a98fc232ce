package com.solvalio.layout2;

import com.solvalio.engine.query.ItemPredicate;

import java.util.List;

/**
 * An OffsetBox stores its offsets as differences from the values of its parent container,
 * so that reading an offset adds the parent's current value back.
 */
public class OffsetBox extends LayoutBox{
	private float leftMarginWidthDelta;
	private float marginDelta;
	private float offsetDelta;
	private float borderLeftDelta;
	private float pageLeftDelta;
	private float marginLeftDelta;

	@Override
	public boolean hasNoContent()
	{
		return false;
	}

	@Override
	public boolean isCollapsed()
	{
		return false;
	}

	@Override
	public List<? extends LayoutElement2> getChildren() {
		// This returns null, not an empty list, so callers must check for null before iterating.
		return null;
	}

	@Override
	public boolean anyMatch(ItemPredicate p)
	{
		return false;
	}

	/**
	 * Stores the left margin as a difference from the parent's left margin.
	 * @param leftMarginWidth
	 */
	public void setLeftMarginWidth(float leftMarginWidth)
	{
		// The parent must be set before this is called, or the difference is taken from the wrong
		// base. If the parent moves later, the value read back moves with it.
		this.leftMarginWidthDelta = leftMarginWidth - parent.getLeftMarginWidth();
	}
	/**
	 * @return the parent's left margin plus the stored difference
	 */
	@Override
	public float getLeftMarginWidth()
	{
		return parent.getLeftMarginWidth() + leftMarginWidthDelta;
	}

	/**
	 * Stores the margin as a difference from the parent's margin.
	 * @param margin
	 */
	public void setMargin(float margin)
	{
		this.marginDelta = margin - parent.getMargin();
	}
	/**
	 * @return the parent's margin plus the stored difference
	 */
	@Override
	public float getMargin()
	{
		return marginDelta + parent.getMargin();
	}

	/**
	 * Stores the offset as a difference from the parent's offset.
	 * @param offset
	 */
	public void setOffset(float offset)
	{
		this.offsetDelta = offset - parent.getOffset();
	}
	/**
	 * @return the parent's offset plus the stored difference
	 */
	@Override
	public float getOffset()
	{
		return offsetDelta + parent.getOffset();
	}

	/**
	 * Stores the border left offset as a difference from the parent's border left offset.
	 * @param borderLeft
	 */
	public void setBorderLeft(float borderLeft)
	{
		this.borderLeftDelta = borderLeft - parent.getBorderLeft();
	}
	/**
	 * @return the parent's border left offset plus the stored difference
	 */
	@Override
	public float getBorderLeft()
	{
		return borderLeftDelta + parent.getBorderLeft();
	}

	/**
	 * Stores the page left offset as a difference from the parent's page left offset.
	 * @param pageLeft
	 */
	public void setPageLeft(float pageLeft)
	{
		this.pageLeftDelta = pageLeft - parent.getPageLeft();
	}
	/**
	 * @return the parent's page left offset plus the stored difference
	 */
	@Override
	public float getPageLeft()
	{
		// For example, setting 120 while the parent is at 100 stores 20. If the parent later moves
		// to 110, this returns 130.
		return pageLeftDelta + parent.getPageLeft();
	}

	/**
	 * Stores the margin left offset as a difference from the parent's margin left offset.
	 * @param marginLeft
	 */
	public void setMarginLeft(float marginLeft)
	{
		this.marginLeftDelta = marginLeft - parent.getMarginLeft();
	}
	/**
	 * @return the parent's margin left offset plus the stored difference
	 */
	@Override
	public float getMarginLeft()
	{
		return marginLeftDelta + parent.getMarginLeft();
	}
}
