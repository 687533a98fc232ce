/*
 * Wraps another LayoutElement2 and forwards each method of that interface to it unchanged, so a
 * subclass overrides only what it alters and inherits the rest. The wrapped element is fixed at
 * construction and has no setter. Geometry setters write through to the wrapped element, and the
 * getters read back from it, so wrapper and wrapped element report the same position unless a
 * subclass overrides a getter.
 */
package com.solvalio.layout2;

import com.solvalio.font2.ObjectVisitor;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.engine.query.ItemPredicate;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.List;

public abstract class DelegatingElement <T extends LayoutElement2> implements LayoutElement2 {
    /**
     * Not checked for null; with a null delegate, every forwarded call throws
     * NullPointerException.
     */
    private T delegate;

	/**
	 * Protected, so only subclasses create wrappers.
	 */
	protected DelegatingElement(T delegate) {
		super();
		this.delegate = delegate;
	}
	
	/**
	 * Gives callers the wrapped element itself, including for calls outside LayoutElement2.
	 */
	public T getDelegate() {
		return this.delegate;
	}
	
	public void setLeft(float left) {
		this.delegate.setLeft(left);
	}

	/**
	 * Each setter passes its argument to the delegate's setter of the same name, whatever the
	 * parameter is called.
	 */
	public void setTop(float bottom) {
		this.delegate.setTop(bottom);
	}

	public void setAscent(float width) {
		this.delegate.setAscent(width);
	}

	public void setDescent(float height) {
		this.delegate.setDescent(height);
	}

	public void setBottom(float top) {
		this.delegate.setBottom(top);
	}

	public void setRight(float left) {
		this.delegate.setRight(left);
	}

	public float getLeft() {
		return this.delegate.getLeft();
	}

	public float getRight() {
		return this.delegate.getRight();
	}

	public float getTopY() {
		return this.delegate.getTopY();
	}

	public float getBottomY() {
		return this.delegate.getBottomY();
	}

	@Override
	public boolean isVisible() {
		return this.delegate.isVisible();
	}

	@Override
	public float getBoxWidth() {
		return this.delegate.getBoxWidth();
	}

	@Override
	public float getBoxHeight() {
		return this.delegate.getBoxHeight();
	}

	@Override
	public float getAscent() {
		return this.delegate.getAscent();
	}

	@Override
	public float getDescent() {
		return this.delegate.getDescent();
	}

	@Override
	public float getBaselineOffset() {
		return this.delegate.getBaselineOffset();
	}

	@Override
	public float getParentBottom() {
		return this.delegate.getParentBottom();
	}

	@Override
	public boolean isFloating() {
		return this.delegate.isFloating();
	}

	@Override
	public FontRenderContext getLayoutFontRenderContext() {
		return this.delegate.getLayoutFontRenderContext();
	}

	@Override
	public boolean hasBlock(ItemPredicate p) {
		return this.delegate.hasBlock(p);
	}

    @Override
    public boolean isSplit(ItemPredicate p) {
        return this.delegate.isSplit(p);
    }

	@Override
	public boolean fitsHeight() {
		return this.delegate.fitsHeight();
	}

	@Override
	public float getPageHeight() {
		return this.delegate.getPageHeight();
	}

	@Override
	public float getPageWidth() {
		return this.delegate.getPageWidth();
	}

	@Override
	public float getLeftMarginWidth() {
		return this.delegate.getLeftMarginWidth();
	}

	@Override
	public float getRightMarginWidth() {
		return this.delegate.getRightMarginWidth();
	}

	@Override
	public float getMarginLeft() {
		return this.delegate.getMarginLeft();
	}

	@Override
	public float getBorderLeft() {
		return this.delegate.getBorderLeft();
	}

	@Override
	public float getTopOffset() {
		return this.delegate.getTopOffset();
	}

	@Override
	public float getPageLeft() {
		return this.delegate.getPageLeft();
	}

	@Override
	public float getRightOffset() {
		return this.delegate.getRightOffset();
	}

	@Override
	public float getBottom() {
		return this.delegate.getBottom();
	}

    @Override
    public List<Rectangle2D> getRectangles() {
        return this.delegate.getRectangles();
    }
    
	@Override
	public List<Margins> getSegments() {
		return this.delegate.getSegments();
	}
	
	@Override
	public boolean anyMatch(ItemPredicate p) {
		return this.delegate.anyMatch(p);
	}

	/**
	 * Paints with g as given; a subclass that wants a transform has to apply it around this call.
	 */
	@Override
	public void paint(Graphics2D g) throws LayoutException, OfficeException {
		this.delegate.paint(g);
	}

	/**
	 * The visitor goes to the delegate, so visitors receive the wrapped element's callback and
	 * never one for the wrapper.
	 */
	@Override
	public void accept(ContentVisitor visitor) throws OfficeException,
			PDFException {
		this.delegate.accept(visitor);
	}

	@Override
	public float getFloatOffsetY() {
		return this.delegate.getFloatOffsetY();
	}

	@Override
	public void accept(ObjectVisitor visitor) {
		this.delegate.accept(visitor);
	}

	/**
	 * Blocks are added to the delegate, not kept by the wrapper.
	 */
	@Override
	public void addBlock(LayoutElement b) {
		this.delegate.addBlock(b);
	}

	@Override
	public LayoutContainer getPageArea() {
		return this.delegate.getPageArea();
	}

	/**
	 * The page area is stored on the delegate, so getPageArea reads the same value back.
	 */
	@Override
	public void setPageArea(LayoutContainer pageArea) {
		this.delegate.setPageArea(pageArea);
	}
}
