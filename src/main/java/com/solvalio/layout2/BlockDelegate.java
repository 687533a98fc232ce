/*
 * Wraps another LayoutElement and forwards every interface method to it unchanged, so a subclass
 * only overrides the calls whose behaviour it changes. The getters return whatever the wrapped
 * element returns, and the setters for border, background and position change the wrapped
 * element's state, not any state held by the wrapper.
 */
package com.solvalio.layout2;

import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout3.Node2;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.shapes.TextLayoutProperties;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

public abstract class BlockDelegate implements LayoutElement {
	/**
	 * Set once in the constructor and never reassigned here, so every forwarded call reaches this
	 * same element.
	 */
	private LayoutElement delegate;

	/**
	 * No null check is made, so a null element makes each forwarded call fail with a
	 * NullPointerException.
	 */
	public BlockDelegate(LayoutElement element) {
		this.delegate = element;
	}

	@Override
	public ItemPredicate getStyle() {
		return delegate.getStyle();
	}

	@Override
	public void accept(ContentVisitor x) throws OfficeException, PDFException {
		delegate.accept(x);
	}

	@Override
	public void paint(Graphics2D g) throws LayoutException, DrawException, OfficeException {
		delegate.paint(g);
	}

	@Override
	public Rectangle2D getBounds() {
		return delegate.getBounds();
	}

	@Override
	public boolean isVisible() {
		return delegate.isVisible();
	}

	@Override
	public boolean isFloating() {
		return delegate.isFloating();
	}

	@Override
	public boolean appliesTo(ItemPredicate container) {
		return delegate.appliesTo(container);
	}

	@Override
	public int getLevel() {
		return delegate.getLevel();
	}

	@Override
	public WrapSide getWrapMode() {
		return delegate.getWrapMode();
	}

	@Override
	public List<? extends LayoutElement2> getChildren() {
		return delegate.getChildren();
	}

	@Override
	public LayoutElement2 getParent() {
		return delegate.getParent();
	}

	@Override
	public boolean isSpacer() {
		return delegate.isSpacer();
	}

	@Override
	public float getOffsetX() {
		return delegate.getOffsetX();
	}

	@Override
	public float getOffsetY() {
		return delegate.getOffsetY();
	}

	@Override
	public void setBorder(Node2 node) {
		delegate.setBorder(node);
	}

	@Override
	public Node2 getBorder() {
		return delegate.getBorder();
	}

	@Override
	public void setBackground(OffsetBox layoutBox) {
		delegate.setBackground(layoutBox);
	}

	@Override
	public void setPosition(LayoutBox layoutBox) {
		delegate.setPosition(layoutBox);
	}

	@Override
	public LayoutBox getPosition() {
		return delegate.getPosition();
	}

	@Override
	public LayoutContainer getBlock() {
		return delegate.getBlock();
	}

	@Override
	public TextLayoutProperties getFont() {
		return delegate.getFont();
	}

	@Override
	public float getHeight() {
		return delegate.getHeight();
	}

	@Override
	public float getWidth() {
		return delegate.getWidth();
	}
}
