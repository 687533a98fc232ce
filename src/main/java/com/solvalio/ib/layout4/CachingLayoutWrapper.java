/*
 * Wraps a ParagraphLayout and forwards every call to it, except that layoutNext runs a trial
 * layout and can undo it. Before each trial the inner layout is cloned. A produced block is kept
 * when the paragraph is then exhausted, when the box no longer fits height, or when the block ends
 * in a line or page break. Otherwise the clone is restored and an empty left result is returned. A
 * block kept for a break or a full box sets the fixed flag, which sends every later call straight
 * to the inner layout, and clone carries that flag over.
 */
package com.solvalio.ib.layout4;

import com.solvalio.bb.text.EdgeSet;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout3.ColumnFlow;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.office.OfficeException;

public class CachingLayoutWrapper implements SectionItem {
	/**
	 * Set only in layoutNext and never cleared, so once a result is committed no later call is
	 * rolled back.
	 */
	private boolean fixed;
	private ParagraphLayout inner;

	public CachingLayoutWrapper(ParagraphLayout ins) {
		inner = ins;
	}

	@Override
	public boolean isExhausted() {
		return inner.isExhausted();
	}

	@Override
	public float measureBelow(Flowable flow) {
		return inner.measureBelow(flow);
	}

	@Override
	public float measureLine(ParagraphLayout line) {
		return inner.measureLine(line);
	}

	@Override
	public float measureColumn(ColumnFlow mtl) {
		return inner.measureColumn(mtl);
	}

	@Override
	public boolean isPageBreak() {
		return inner.isPageBreak();
	}

	@Override
	public float getSpacing() {
		return inner.getSpacing();
	}

	@Override
	public float measureHeight(LayoutBox box) throws LayoutException, DrawException {
		return inner.measureHeight(box);
	}

	@Override
	public Flowable clone() {
		CachingLayoutWrapper cl = new CachingLayoutWrapper(inner.clone());
		cl.fixed = fixed;
		return cl;
	}

	@Override
	public Either<? extends LayoutBlock, LayoutElement> layoutNext(LayoutBox l) throws OfficeException {
		if(fixed) {
			return inner.layoutNext(l);
		}

		// Snapshot taken before layoutNext changes inner, so the rollback below can restore the
		// position the paragraph had before this call.
		ParagraphLayout pf = inner.clone();
		Either<? extends LayoutBlock, LayoutElement> e = inner.layoutNext(l);
		if(e instanceof Either.Left) {
			LayoutBlock lb = e.left();

			if(lb != null) {
				if(inner.isExhausted()) { // anything flowed is final...
					return e;
				}

				// can block contain more?  seems to be the only other reason we'd have a line to assign it to
				if(!l.fitsHeight() || lb.isLastLinePageBreak() || lb.isLastLineBreak()) {
					fixed = true; // indicate we will always use this result...
					return e;
				}

				// could be a line too big to fit column.. so lets roll back
				inner = pf;
				e = new Either.Left<>(null);
			}
		}

		return e;
	}

	@Override
	public EdgeSet getBorders() {
		return inner.getBorders();
	}

	@Override
	public boolean isFull() {
		return inner.isFull();
	}

	@Override
	public boolean isSuppressed() {
		return inner.isSuppressed();
	}

	@Override
	public float getLeftIndent() {
		return inner.getLeftIndent();
	}

	@Override
	public float getHangingIndent() {
		return inner.getHangingIndent();
	}

	@Override
	public float getRightIndent() {
		return inner.getRightIndent();
	}

	@Override
	public float getMarginBottom() {
		return inner.getMarginBottom();
	}

    @Override
    public float measureOverflow(LayoutBox box) throws OfficeException {
        return inner.measureOverflow(box);
    }
}
