/*
 * Implements Flowable as an item with no content: each measurement returns 0 and each boolean
 * query returns false.
 */
package com.solvalio.ib.layout3;

import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.ib.layout4.ParagraphLayout;

/**
 * Layout item without content; every measurement is zero and nothing is laid out.
 */
public class EmptyLayoutItem implements Flowable {

	@Override
	public boolean isExhausted() {
		return false;
	}

	@Override
	public float measureBelow(Flowable other) {
		return 0;
	}

	@Override
	public float measureLine(ParagraphLayout parent) {
		return 0;
	}

	@Override
	public float measureColumn(ColumnFlow column) {
		return 0;
	}

	@Override
	public boolean isPageBreak() {
		// Reports neither a page break nor a full state, so it adds no break of its own to the
		// flow.
		return false;
	}

	@Override
	public float getSpacing() {
		return 0;
	}

	@Override
	public float measureHeight(LayoutBox segments) throws LayoutException, DrawException {
		return 0;
	}

	@Override
	public Flowable clone() {
		return null;
	}

	@Override
	public Either<? extends LayoutBlock, LayoutElement> layoutNext(LayoutBox frames) throws LayoutException, DrawException {
		return null;
	}

	@Override
	public boolean isFull() {
		return false;
	}
	
	@Override
	public boolean isSuppressed() {
		return false;
	}

	/**
	 * Zero overflow for any slots, matching the zero height that measureHeight reports.
	 */
	@Override
	public float measureOverflow(LayoutBox slots) throws LayoutException, DrawException {
		return 0;
	}

}
