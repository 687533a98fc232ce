/*
 * Base for wrappers that stand in for another layout item by forwarding nearly every query,
 * setter, painting and visiting call to it. Subclasses override single methods, such as paint, and
 * keep the rest of the delegate's behaviour. Because setters forward too, positions and sizes set
 * on the wrapper land on the delegate and read back from it.
 */
package com.solvalio.ib.layout2;

import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout4.Line;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutException;
import com.solvalio.layout2.Margins;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.List;

public abstract class ElementDelegate<T extends LayoutItem> extends LayoutItem {
	private T delegate;

	/**
	 * The delegate must be non-null, since its settings are read here and passed to the
	 * superclass.
	 */
	protected ElementDelegate(T delegate) {
		super(delegate.settings);

		this.delegate = delegate;
	}
	
	public T getDelegate() {
		return delegate;
	}
	
	@Override
	public boolean hasContent() {
		return delegate.hasContent();
	}

	@Override
	public float getLeading() {
		return delegate.getLeading();
	}
	
	/**
	 * Children and depth come from the delegate, so tree walks over the wrapper see the same
	 * structure as over the wrapped item.
	 */
	@Override
	public List<? extends LayoutItem> getChildren() {
		return delegate.getChildren();
	}

	@Override
	public int getDepth() {
		return delegate.getDepth();
	}

	@Override
	public float getTrailing() {
		return delegate.getTrailing();
	}

	@Override
	public float getAdvance() {
		return delegate.getAdvance();
	}

	@Override
	public boolean isBlock() {
		return delegate.isBlock();
	}

	@Override
	public void setLastLine(boolean b) {
		delegate.setLastLine(b);
	}

	@Override
	public boolean anyMatch(ItemPredicate p2) {
		return delegate.anyMatch(p2);
	}

	@Override
	public boolean isLeaf() {
		return delegate.isLeaf();
	}

	/**
	 * Only the delegate's settings are replaced; the settings handed to the superclass in the
	 * constructor are not changed by this call.
	 */
	@Override
	public void setSettings(LayoutSettings settings) {
		delegate.setSettings(settings);
	}

	@Override
	public int getLineCount() {
		return delegate.getLineCount();
	}
	
	@Override
	public boolean isJustified() {
		return delegate.isJustified();
	}
	
	@Override
	public Line getLine() {
		return delegate.getLine();
	}

	/**
	 * Position and size setters write straight to the delegate, so a wrapper and its delegate
	 * never disagree about geometry.
	 */
	@Override
	public void setLeft(float left) {
		delegate.setLeft(left);
	}
	
	@Override
	public void setRight(float right) {
		delegate.setRight(right);
	}
	
	@Override
	public void setTop(float top) {
		delegate.setTop(top);
	}

	@Override
	public void setBottom(float bottom) {
		delegate.setBottom(bottom);
	}

	@Override
	public void setWidth(float width) {
		delegate.setWidth(width);
	}

	@Override
	public void setHeight(float height) {
		delegate.setHeight(height);
	}

	@Override
	public float getLeft() {
		return delegate.getLeft();
	}
	
	@Override
	public float getOffsetTop() {
		return delegate.getOffsetTop();
	}

	@Override
	public float getRight() {
		return delegate.getRight();
	}
	
	@Override
	public float getBottom() {
		return delegate.getBottom();
	}
	
	@Override
	public boolean isVisible() {
		return delegate.isVisible();
	}

	/**
	 * The box size reported here is the delegate's plain width and height, not the delegate's own
	 * box width and height.
	 */
	@Override
	public float getBoxWidth() {
		return delegate.getWidth();
	}

	@Override
	public float getBoxHeight() {
		return delegate.getHeight();
	}

	@Override
	public float getAscent() {
		return delegate.getAscent();
	}
	
	@Override
	public float getDescent() {
		return delegate.getDescent();
	}

	@Override
	public float getBaselineOffset() {
		return delegate.getBaselineOffset();
	}

	@Override
	public float getParentBottom() {
		return delegate.getParentBottom();
	}

	@Override
	public FontRenderContext getLayoutFontRenderContext() {
		return delegate.getLayoutFontRenderContext();
	}

	@Override
	public boolean hasBlock(ItemPredicate p) {
		return delegate.hasBlock(p);
	}
	
	@Override
	public boolean isSplit(ItemPredicate p) {
		return delegate.isSplit(p);
	}

	@Override
	public boolean fitsHeight() {
		return delegate.fitsHeight();
	}

	@Override
	public float getMinimumHeight() {
		return delegate.getMinimumHeight();
	}
	
	@Override
	public float getPadding() {
		return delegate.getPadding();
	}

	@Override
	public float getLeftMarginWidth() {
		return delegate.getLeftMarginWidth();
	}

	@Override
	public float getRightMarginWidth() {
		return delegate.getRightMarginWidth();
	}

	@Override
	public float getIndent() {
		return delegate.getIndent();
	}

	@Override
	public float getWidthRatio() {
		return delegate.getWidthRatio();
	}

	@Override
	public float getHeightRatio() {
		return delegate.getHeightRatio();
	}

	@Override
	public float getOffsetBottom() {
		return delegate.getOffsetBottom();
	}

	@Override
	public float getOffsetRight() {
		return delegate.getOffsetRight();
	}
	
	@Override
	public float getExtent() {
		return delegate.getExtent();
	}

	@Override
	public List<Rectangle2D> getRectangles() {
		return delegate.getRectangles();
	}

	@Override
	public List<Margins> getSegments() {
		return delegate.getSegments();
	}

	/**
	 * Subclasses override this to change drawing while keeping the delegate's measurements, as
	 * ElementAdapter does.
	 */
	@Override
	public void paint(Graphics2D g) throws LayoutException, OfficeException {
		delegate.paint(g);		
	}

	@Override
	public void accept(ContentVisitor visitor) throws OfficeException, PDFException {
		delegate.accept(visitor);
	}

}
