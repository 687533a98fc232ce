package com.solvalio.layout2;

import com.solvalio.font2.FontMapping;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.engine.query.ItemPredicate;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Base for wrappers around another element. Every call is passed straight to the delegate, so
 * subclasses override only what they change, such as paint or bounds.
 */
public abstract class DelegatingElement <T extends LayoutElement2> implements LayoutElement2 {
    private T delegate;

	protected DelegatingElement(T delegate) {
		super();
		this.delegate = delegate;
	}
	
	public T getDelegate() {
		return this.delegate;
	}
	
	public void setLeft(float left) {
		this.delegate.setLeft(left);
	}

	/**
	 * Parameter names here do not match the setter names; the value goes to the setter of the same
	 * name on the delegate.
	 */
	public void setTop(float bottom) {
		this.delegate.setTop(bottom);
	}

	public void setWidth5(float width) {
		this.delegate.setWidth5(width);
	}

	public void setHeight5(float height) {
		this.delegate.setHeight5(height);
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

	public float getTop() {
		return this.delegate.getTop();
	}

	public float getWidth5() {
		return this.delegate.getWidth5();
	}

	public float getHeight5() {
		return this.delegate.getHeight5();
	}

	@Override
	public boolean isVisible() {
		return this.delegate.isVisible();
	}

	@Override
	public float getLeftEdge() {
		return this.delegate.getLeftEdge();
	}

	@Override
	public float getRightEdge() {
		return this.delegate.getRightEdge();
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
	public FontRenderContext getFontRenderContext2() {
		return this.delegate.getFontRenderContext2();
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
	public float getTopEdge() {
		return this.delegate.getTopEdge();
	}

	@Override
	public float getBottomEdge() {
		return this.delegate.getBottomEdge();
	}

	@Override
	public float getInnerLeft() {
		return this.delegate.getInnerLeft();
	}

	@Override
	public float getInnerTop() {
		return this.delegate.getInnerTop();
	}

	@Override
	public float getOffsetTop() {
		return this.delegate.getOffsetTop();
	}

	@Override
	public float getOffsetLeft() {
		return this.delegate.getOffsetLeft();
	}

	@Override
	public float getRemainingHeight() {
		return this.delegate.getRemainingHeight();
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
	public boolean containsItem(ItemPredicate p) {
		return this.delegate.containsItem(p);
	}

	@Override
	public void paint(Graphics2D g) throws LayoutException, OfficeException {
		this.delegate.paint(g);
	}

	@Override
	public void accept(ContentVisitor visitor) throws OfficeException,
			PDFException {
		// Visitors see the delegate, not this wrapper, unless a subclass overrides accept.
		this.delegate.accept(visitor);
	}

	@Override
	public float getLineSpacing() {
		return this.delegate.getLineSpacing();
	}

	@Override
	public void setFontMapping(FontMapping fontMapping) {
		this.delegate.setFontMapping(fontMapping);
	}

	@Override
	public void addBlock(LayoutElement b) {
		this.delegate.addBlock(b);
	}

	@Override
	public LayoutContainer getPageArea() {
		return this.delegate.getPageArea();
	}

	@Override
	public void setPageArea(LayoutContainer pageArea) {
		this.delegate.setPageArea(pageArea);
	}
}
