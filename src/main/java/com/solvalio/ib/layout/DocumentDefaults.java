/*
 * Collects the items of one line segment into a Paragraph2 and answers its extents, breakability
 * and text from that content. addElement keeps the current run style in position and writes a
 * TextItem marker into content each time that style is left. Text metrics come from the parent
 * TextLine, and the frame context is that line's orientation. Subclasses supply the width,
 * advance, offset, leader width and the markers that paint hands to the page buffer.
 */
package com.solvalio.ib.layout;

import com.solvalio.bb.text.node.InlineNode;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.layout2.PageBuffer;
import com.solvalio.font2.ObjectVisitor;
import com.solvalio.layout2.AbstractBox;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.ib.layout2.Combinable;
import com.solvalio.ib.layout2.LayoutItem;
import com.solvalio.ib.layout2.TextItem;
import com.solvalio.ib.layout4.Line;
import com.solvalio.office.OfficeException;

import java.util.List;

public abstract class DocumentDefaults extends LayoutSettings {

	/**
	 * Ordered items of this segment, with TextItem markers for run styles mixed in among them.
	 */
	protected Paragraph2 content = new Paragraph2(); 
	/**
	 * Run style now in effect; it starts as the parent line's default style.
	 */
	protected InlineNode position;
	/**
	 * Parent line; getContentHeight, getTextTop, finish and getFrameContext read from it.
	 */
	protected TextLine line;
	/**
	 * True once a marker for the current style has been written ahead of a group of non-text
	 * items; a style switch clears it.
	 */
	protected boolean changePending;

	/**
	 * Box metrics are copied from the parent line before the line and its default style are
	 * stored.
	 */
	protected DocumentDefaults(TextLine parent_) {
		super (parent_.getTrailingMargin(), parent_.getTrailingWidth(), parent_.getTopY(), parent_.getBottomY(), parent_.getDescent(), parent_.getContentWidth(), parent_);
		line = parent_;
		position = line.getDefaultStyle();
	}

	/**
	 * A TextItem is not stored itself: it ends the current style, leaving a marker unless that
	 * style is the empty node. Other items get at most one marker of the current style before them
	 * until the next switch. For example, style A, a box, a box and then style B give content [A,
	 * box, box, A].
	 */
	public void addElement(LayoutItem lay) {
		if (lay instanceof TextItem) {
			// a text item only switches the current run style
			InlineNode ins = ((TextItem) lay).getRun();
			// Switching to the style already in effect adds nothing and leaves changePending
			// unchanged.
			if (ins.isSameAs(position))
				return;
			if (!position.isSameAs(InlineNode.EMPTY_NODE))
				content.add(new TextItem(position, this));
			position = ins;
			changePending = false;
		} else {
			if (!changePending) {
				if (!position.isSameAs(InlineNode.EMPTY_NODE))
					content.add(new TextItem(position, this));
				changePending = true;
			}
			content.add(lay);
		}
	}

	@Override
	public abstract float getBoxWidth();

	@Override
	public float getLeadingEdge() {
		return content.getLeftExtent();
	}

	@Override
	public float getTrailingEdge() {
		return content.getRightExtent();
	}

	@Override
	public float getContentAscent() {
		return content.getTopExtent();
	}

	@Override
	public float getContentDescent() {
		return content.getBottomExtent();
	}

	@Override
	public float getBoxHeight() {
		// Sums the left and right extents of the content.
		return getLeadingEdge() + getTrailingEdge();
	}

	@Override
	public abstract void setOffset(float wide);

	@Override
	public abstract float getAdvance();

	@Override
	public boolean isBreakable() {
		return content.isJustifiable();
	}

	@Override
	public boolean hasNoContent() {
		return content.isEmpty();
	}

	@Override
	public String toString() {
		return content.toString();
	}

	@Override
	public List<TextItem> getTextItems() {
		return content.collectTextItems();
	}

	@Override
	public void prepare() {
		// When the frame is hidden, left moves by the unused width; e.g. width 100 and advance 70
		// add 30 to left.
		if (isJustified())
			setLeft(getLeft() + (getWidth() - getAdvance()));
		// Content alignment uses the same hidden flag as the shift above.
		content.applyAlignment(isJustified());
	}

	private boolean isJustified() {
		return getFrameContext().isHidden();
	}

	public abstract float getLeaderWidth();

	@Override
	public boolean anyMatch(ItemPredicate filter) {
		return content.contains(filter);
	}

	@Override
	public void reset() {
		content.removeTrailingSpacers();
	}

	public boolean isParagraphEnd() {
		return line.isParagraphEnd();
	}

	@Override
	public float getContentHeight() {
		return line.firstDescent;
	}

	@Override
	public float getTextTop() {
		float toChars = line.getPageWidth();
		// When page width and height differ, the ascent drops by half the difference; e.g. height
		// 20 and page width 14 give lineAscent - 3.
		if (toChars != line.height) {
			float easy = (line.height-toChars)/2;
			return line.lineAscent-easy;
		} else
			return line.lineAscent;
	}

	@Override
	public void finish() {
		// Odd levels of the content are reversed only when the line's orientation is hidden.
		if (line.getOrientation().isHidden())
			content.reverseOddLevels();
	}

	@Override
	public Line getFrameContext() {
		return line.getOrientation();
	}

	public void paint(PageBuffer pageBuffer ) {
		// The draw item's last value is the text top plus the parent line's first descent.
		pageBuffer.addDrawItem(getMarkers(), getLeft(), getTopY(), getTextTop()+ getContentHeight());
	}

	public abstract MarkerSet getMarkers();

	@Override
	public void accept(ObjectVisitor needs) {
		needs.visit(this);
	}

	@Override
	public List<? extends AbstractBox> getChildren() {
		return content.getItems();
	}

	@Override
	public Combinable getBorder() {
		return content.mergeDecorations();
	}

	@Override
	public String getDebugString() {
		return content.getText();
	}

	@Override
	public boolean isCollapsed() {
		return content.endsWithBreak();
	}

	@Override
	public void collectAnnotations(List<LayoutElement> annots) throws OfficeException {
		content.collectAnnotations(annots);
	}

}
