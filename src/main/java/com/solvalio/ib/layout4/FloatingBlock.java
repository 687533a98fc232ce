/*
 * Holds at most one Paragraph2 and sizes a block around it. addElement stores the paragraph and
 * sets the right and bottom edges from its box width and height, measured from the current left
 * and top, so getBoxHeight then reports the paragraph's height. Line-break, match and content
 * queries go to the paragraph and fall back to false, an empty child list or "no content" when
 * none is set. Style info and the margin come from the parent block.
 */
package com.solvalio.ib.layout4;

import com.solvalio.layout2.AbstractBox;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout3.Flowable;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

public class FloatingBlock extends LayoutBlock {
	private Paragraph2 element;

	public FloatingBlock(LayoutBox box) {
		super(box);
	}

	@Override
	public boolean isLastLineBreak(){
		if(element != null && element.isLastLineBreak()) {
			return true;
		} 

		return false;
	}

	@Override
	public boolean isLastLinePageBreak(){
		if(element != null && element.isLastLinePageBreak()) {
			return true;
		}

		return false;
	}

	@Override
	public List<? extends AbstractBox> getChildren() {
		if(element != null) {
			return Collections.singletonList(element);
		}

		return Collections.emptyList();
	}

	public void addElement(Paragraph2 efl) {
		element = efl;
		setRight(getLeft() + efl.getBoxWidth());
		setBottom(this.getTopY() + efl.getBoxHeight());
	}

	public float getMaxWidth() {
		return getAscent();
	}

	@Override
	public float getBoxHeight() {
		return getBottomY()-getTopY();
	}

	@Override
	public Flowable getStyleInfo() {
		return parent.getStyleInfo();
	}

	@Override
	public boolean anyMatch(ItemPredicate pred) {
		if(element != null && element.anyMatch(pred)) {
			return true;
		}

		return false;
	}

	@Override
	public float getMargin() {
		return parent.getLeft();
	}

	/**
	 * Moves only this block's own left edge, unlike setLeft, which also moves the paragraph and
	 * realigns it.
	 */
	public void setBaseWidth(float left) {
		super.setLeft(left);
	}

	@Override
	public void setLeft(float offset) { 
		if(element != null) {
			element.setLeft(offset);
			// After the move the paragraph's lines are realigned against the parent's ascent.
			element.alignLines(parent.getAscent(), 0, 0);
		}

		super.setLeft(offset);
	}

	@Override
	public boolean hasNoContent() {
		if(element != null && !element.hasNoContent()) {
			return false;
		}

		return true;
	}

	@Override
	public Rectangle2D getBounds() {
		float left=0, top=getAscent();
		float right=0, bottom=getDescent();

		return new Rectangle2D.Float(left, right, top-left, bottom-right);
	}

	@Override
	public float getParentBottom() {
		// The limit is whichever is smaller, this block's own descent or the parent's bottom, each
		// less the box height.
		return Math.min(getDescent()-getBoxHeight(), parent.getParentBottom()-getBoxHeight());
	}
}
