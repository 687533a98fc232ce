/*
 * Wraps one child element with a style predicate and an optional border node. It paints the child
 * shifted by this wrapper's offsets, and passes visiting and predicate matching through to the
 * child. The layout coordinates come from the subclass through getOffsetX and getOffsetY.
 */
package com.solvalio.ib.layout2;

import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout3.Node2;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutContainer;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutElement2;
import com.solvalio.layout2.LayoutException;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Collections;
import java.util.List;

public abstract class ElementWrapper implements LayoutElement {
	protected LayoutElement2 child;
	private ItemPredicate style;
	private Node2 anchor;
	
	protected ElementWrapper(LayoutElement2 child, ItemPredicate style) {
		this.child = child;
		this.style = style;
	}
	
	@Override
	public ItemPredicate getStyle() {
		return style;
	}
	
	@Override
	public void paint(Graphics2D g) throws LayoutException, DrawException, OfficeException {
		// Saving and restoring the transform limits the offset to this child's painting, so later
		// drawing on the same graphics is not shifted.
		AffineTransform transform = g.getTransform();
		g.translate(getOffsetX(), getOffsetY());
		child.paint(g);
		g.setTransform(transform);
	}

	@Override
	public List<? extends LayoutElement2> getChildren() {
		// A container child exposes its own children directly; any other child is returned as a
		// one-element list.
		if (child instanceof LayoutContainer) return ((LayoutContainer)child).getChildren();
		
		return Collections.singletonList( child );
	}
	
	@Override
	public void accept(ContentVisitor visitor) throws OfficeException, PDFException {
		child.accept(visitor);
	}

	@Override
	public boolean appliesTo(ItemPredicate p) {
		return child.anyMatch(p);
	}
	
	@Override
	public LayoutElement2 getParent() {
		return child;
	}
	
	/**
	 * Only stores the node for getBorder; nothing else in this class reads it.
	 */
	@Override
	public void setBorder(Node2 border) {
		anchor = border;
	}

	@Override
	public Node2 getBorder() {
		return anchor;
	}

}
