package com.solvalio.ib.layout2;

import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * Abstract line item for a shape supplied by subclasses through createShape. The base itself draws
 * nothing, reports no content, has zero advance, ascent and descent, matches no predicate and does
 * nothing when visited, so subclasses or wrappers must override what they need.
 */
public abstract class ShapeElement extends LayoutItem {

	protected ShapeElement(LayoutSettings suite) {
		super(suite);
	}

	protected abstract Shape createShape();

	@Override
	public boolean anyMatch(ItemPredicate filter) {
		return false;
	}

	@Override
	public void paint(Graphics2D graphics) throws LayoutException, OfficeException {
	}

	@Override
	public boolean hasContent() {
		return false;
	}

	@Override
	public float getAdvance() {
		return 0f;
	}

	@Override
	public float getAscent() {
		return 0f;
	}

	@Override
	public float getDescent() {
		return 0f;
	}

	@Override
	public void accept(ContentVisitor descent) throws OfficeException, PDFException {
	}

}
