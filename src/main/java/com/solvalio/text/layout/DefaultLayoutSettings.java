/*
 * Holds one optional root text element and answers the layout settings queries by passing them to
 * it. Painting, visiting, ascent, descent, advance, children and predicate matching all go to the
 * root, and each returns an empty, zero or false result while no root is set. The constructor
 * starts every inherited measure at zero with no parent. setRootElement and setLineWidth are the
 * only setters. The prepare, finish and reset hooks do nothing.
 */
package com.solvalio.text.layout;

import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout2.Combinable;
import com.solvalio.ib.layout2.TextItem;
import com.solvalio.ib.layout2.TextLayoutElement;
import com.solvalio.ib.layout4.Line;
import com.solvalio.layout2.AbstractBox;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutException;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.awt.Graphics2D;
import java.util.Collections;
import java.util.List;

/**
 * Settings of a stand-alone text layout that is not part of a document: one root text element on
 * a line of a given width, with no paragraph frame and no parent box.
 */
public class DefaultLayoutSettings extends LayoutSettings {
	/**
	 * Null until setRootElement is called; every method that passes work to it checks first, so an
	 * unset root reads as an empty layout of zero size.
	 */
	private TextLayoutElement root;

	public DefaultLayoutSettings() {
		// All inherited coordinates and measures start at zero and the last argument is null;
		// setLineWidth later moves the right edge.
		super(0, 0, 0, 0, 0, 0, null);
	}

	public void setRootElement(TextLayoutElement root) {
		this.root = root;
	}

	/**
	 * The width available to the line; held in the ascent slot, as the other layout settings do.
	 */
	public void setLineWidth(float width) {
		// The right edge is measured from the current left: with left 10 and width 200, right
		// becomes 210 and ascent 200.
		setRight(getLeft() + width);
		setAscent(width);
	}

	@Override
	public void accept(ContentVisitor visitor) throws OfficeException, PDFException {
		if (root != null)
			root.accept(visitor);
	}

	@Override
	public void paint(Graphics2D g) throws LayoutException, OfficeException {
		if (root != null)
			root.paint(g);
	}

	@Override
	public float getContentAscent() {
		return root != null ? root.getAscent() : 0;
	}

	@Override
	public float getContentDescent() {
		return root != null ? root.getDescent() : 0;
	}

	@Override
	public List<TextItem> getTextItems() {
		// No text items are reported, even when a root is set.
		return Collections.emptyList();
	}

	@Override
	public float getAdvance() {
		return root != null ? root.getAdvance() : 0;
	}

	@Override
	public boolean isBreakable() {
		return false;
	}

	@Override
	public void setOffset(float offset) {
		// The offset becomes the root's left coordinate; with no root the call has no effect.
		if (root != null)
			root.setLeft(offset);
	}

	@Override
	public void prepare() {
	}

	@Override
	public void finish() {
	}

	@Override
	public float getTextTop() {
		// The top of the text is the root's ascent, or 0 without a root.
		return getContentAscent();
	}

	@Override
	public float getContentHeight() {
		// Reported as the root's descent alone, not ascent plus descent.
		return getContentDescent();
	}

	@Override
	protected void reset() {
	}

	/**
	 * A stand-alone layout has no paragraph frame.
	 */
	@Override
	public Line getFrameContext() {
		return null;
	}

	@Override
	public Combinable getBorder() {
		return null;
	}

	@Override
	public String getDebugString() {
		return String.valueOf(root);
	}

	@Override
	public float getLeadingEdge() {
		// The leading edge reports the descent and the trailing edge the ascent of the content.
		return getContentDescent();
	}

	@Override
	public float getTrailingEdge() {
		return getContentAscent();
	}

	@Override
	public List<? extends AbstractBox> getChildren() {
		// The root is the single child, so a walk over the children reaches it; the list is empty
		// otherwise, matching hasNoContent.
		if (root != null)
			return Collections.singletonList(root);
		return Collections.emptyList();
	}

	@Override
	public boolean hasNoContent() {
		return root == null;
	}

	@Override
	public boolean isCollapsed() {
		return false;
	}

	@Override
	public boolean anyMatch(ItemPredicate p) {
		// False without a root, and then the predicate is never called.
		return root != null && root.anyMatch(p);
	}
}
