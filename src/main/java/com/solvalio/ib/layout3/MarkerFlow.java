/*
 * Marks that the block identified by a predicate has been placed in a box. It matches only that
 * exact predicate instance, has no children and no line or page break, and counts as content.
 */
package com.solvalio.ib.layout3;

import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.layout2.AbstractBox;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutBox;

import java.util.Collections;
import java.util.List;

public class MarkerFlow extends LayoutBlock {
	private ItemPredicate block;
	
	public MarkerFlow(ItemPredicate p, LayoutBox b) {
		super(b);
		block = p;
	}

	@Override
	public void accept(ContentVisitor v) {
		v.visitMarkerFlow(this);
	}

	@Override
	public boolean anyMatch(ItemPredicate p) {
		// The comparison is by reference, so an equal but distinct predicate does not match.
		if (p == block)
			return true;
		return false;
	}

	@Override
	public boolean isLastLineBreak() {
		return false;
	}

	@Override
	public boolean isLastLinePageBreak() {
		return false;
	}

	@Override
	public boolean hasNoContent() {
		return false;
	}

	@Override
	public boolean isCollapsed() {
		return false;
	}

	@Override
	public List<? extends AbstractBox> getChildren() {
		return Collections.emptyList();
	}

}
