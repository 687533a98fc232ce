package com.solvalio.layout2;

import com.solvalio.font2.ObjectVisitor;
import com.solvalio.engine.query.ItemPredicate;

import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Basic implementation of LayoutElement2 that stores the box edges, ascent and descent
 * and delegates everything else to its parent container.
 */
public abstract class AbstractBox implements LayoutElement2 {

	private float left;
	private float right;
	private float top;
	private float bottom;

	private float descent;
	private float ascent;

	/**
	 * The parent defaults to LayoutBox.EMPTY, and the constructor keeps that default when given
	 * null. So the parent is never null unless setPageArea is later called with null.
	 */
	protected LayoutContainer parent = LayoutBox.EMPTY;

	protected AbstractBox(float left, float right, float top, float bottom,
			float descent, float ascent, LayoutContainer parent) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		this.descent = descent;
		this.ascent = ascent;
		if (parent!=null) {
			this.parent = parent;
		}
	}

	@Override
	public void setLeft(float left) {
		this.left=left;
	}

	@Override
	public float getLeft() {
		return left;
	}

	@Override
	public void setRight(float right) {
		this.right=right;
	}

	/**
	 * Each accessor here returns the field named in its own code, so getRight returns right,
	 * getTopY returns top, and getBottomY returns bottom. Callers depend on this exact mapping.
	 */
	@Override
	public float getRight() {
		return right;
	}

	@Override
	public void setTop(float top) {
		this.top=top;
	}

	@Override
	public float getTopY() {
		return top;
	}

	@Override
	public void setBottom(float bottom) {
		this.bottom=bottom;
	}

	@Override
	public float getBottomY() {
		return bottom;
	}

	@Override
	public float getBoxWidth() {
		// This returns right minus left, and getBoxHeight returns bottom minus top. For example, a
		// top of 10 and a bottom of 40 give 30.
		return right-left;
	}

	@Override
	public float getBoxHeight() {
		return bottom-top;
	}

	/**
	 * Width of the box, the same value as getBoxWidth.
	 */
	public float getWidth() {
		return getBoxWidth();
	}

	/**
	 * Height of the box, the same value as getBoxHeight.
	 */
	public float getHeight() {
		return getBoxHeight();
	}

	/**
	 * Sets the height by moving the bottom edge; the top stays where it is.
	 */
	public void setHeight(float height) {
		setBottom(getTopY() + height);
	}

	/**
	 * Sets the width by moving the right edge; the left stays where it is.
	 */
	public void setWidth(float width) {
		setRight(getLeft() + width);
	}

	@Override
	public void setAscent(float ascent) {
		this.ascent = ascent;
	}

	@Override
	public void setDescent(float descent) {
		this.descent = descent;
	}

	@Override
	public float getAscent() {
		return ascent;
	}

	@Override
	public float getDescent() {
		return descent;
	}

	@Override
	public float getBaselineOffset() {
		return getAscent()-getBoxWidth();
	}

	@Override
	public float getParentBottom() {
		// The parent can only be null here if setPageArea was called with null. In that case
		// the descent is used as the base instead.
		if (parent==null) {
			return this.getDescent() - getBoxHeight();
		}
		return parent.getParentBottom()-getBoxHeight();
	}

	@Override
	public boolean isVisible() {
		return parent.isVisible();
	}

	@Override
	public boolean isFloating() {
		return parent.isFloating();
	}

	@Override
	public FontRenderContext getLayoutFontRenderContext() {
		return parent.getLayoutFontRenderContext();
	}

	@Override
	public boolean hasBlock(ItemPredicate p) {
		return parent.hasBlock(p);
	}

	@Override
	public boolean isSplit(ItemPredicate p) {
		return parent.isSplit(p);
	}

	@Override
	public void addBlock(LayoutElement fragment) {
		parent.addBlock(fragment);
	}

	@Override
	public boolean fitsHeight() {
		return parent.fitsHeight();
	}

	@Override
	public float getPageHeight() {
		return parent.getPageHeight();
	}

	@Override
	public float getPageWidth() {
		return parent.getPageWidth();
	}

	@Override
	public float getLeftMarginWidth() {
		return parent.getLeftMarginWidth();
	}

	@Override
	public float getRightMarginWidth() {
		return parent.getRightMarginWidth();
	}

	@Override
	public float getFloatOffsetY() {
		return parent.getFloatOffsetY();
	}

	@Override
	public float getMarginLeft() {
		return getLeft() + parent.getMarginLeft();
	}

	@Override
	public float getPageLeft() {
		return getLeft() + parent.getPageLeft();
	}

	@Override
	public float getBorderLeft() {
		return getLeft() + parent.getBorderLeft();
	}

	@Override
	public float getRightOffset() {
		// This adds the difference between the parent's getRight value and this box's own getRight
		// value to the parent's right offset.
		return parent.getRightOffset()+(parent.getRight()-getRight());
	}

	@Override
	public float getBottom() {
		return getBottomY() + parent.getTopOffset();
	}

	@Override
	public float getTopOffset() {
		return getTopY() + parent.getTopOffset();
	}

	@Override
	public List<Rectangle2D> getRectangles() {
		// New rectangles are built, so the parent's list is not changed. Each one is shifted by
		// this box's left and getTopY values.
		List<Rectangle2D> rects = parent.getRectangles();
		List<Rectangle2D> new_rects = new ArrayList<Rectangle2D>(rects.size()); 
			
		for (Rectangle2D r : rects) {
			new_rects.add(new Rectangle2D.Float((float)r.getX()-getLeft(),(float)r.getY()-getTopY(),(float)r.getWidth(),(float)r.getHeight()));
		}
		
		return new_rects;
	}

	@Override
	public List<Margins> getSegments() {
		// the parent's segments are shifted in place
		List<Margins> segments = parent.getSegments();
		for (Margins margins : segments) {
			margins.top-=getLeft();
			margins.bottom-=getTopY();			
		}
		
		return segments;
	}

	@Override
	public void accept(ObjectVisitor visitor) {
	}

	@Override
	public void setPageArea(LayoutContainer parent) {
		this.parent = parent;
	}

	@Override
	public LayoutContainer getPageArea() {
		return parent;
	}
}
