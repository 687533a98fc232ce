/*
 * Lays out a run of consecutive section items from a cursor as one bordered Section2, moving on to
 * the next item only when the current one is fully laid out and the next shares its borders,
 * smaller side indent and hanging indent. The cursor is shared with the caller, so items consumed
 * while merging are gone for it.
 */
package com.solvalio.layout2;

import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout3.ColumnFlow;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.ib.layout4.Line;
import com.solvalio.ib.layout4.ParagraphLayout;
import com.solvalio.ib.layout4.Section2;
import com.solvalio.ib.layout4.SectionItem;
import com.solvalio.office.OfficeException;

public class MergedParagraphBlock implements Flowable {
	private ElementCursor<Flowable> next;
	private SectionItem paragraph;
	private boolean mergeEnabled;

	/**
	 * Through the other constructor mergeEnabled stays false.
	 */
	public MergedParagraphBlock(ElementCursor<Flowable> next, boolean mergeEnabled) throws LayoutException, DrawException {
		this(next);
		this.mergeEnabled = mergeEnabled;
	}

	/**
	 * Takes two items from the cursor: the first must be a SectionItem, and the second becomes the
	 * current paragraph and must have borders.
	 */
	public MergedParagraphBlock(ElementCursor<Flowable> next) throws LayoutException, DrawException {
		Flowable first = next.advance();
		if (!(first instanceof SectionItem)) {
			throw new IllegalArgumentException("Next block must be a Paragraph");
		}
		this.paragraph = (SectionItem) next.advance();
		if (paragraph.getBorders() == null) {
			throw new IllegalArgumentException("Next block measurer's block does not have borders defined");
		}
		this.next = next;
	}

	@Override
	public MergedParagraphBlock clone() {
		return null;
	}

	@Override
	public boolean isExhausted() {
		// Finished only when the current paragraph is exhausted and the cursor has no current
		// element left.
		if (paragraph.isExhausted() && !next.hasCurrent()) {
			return true;
		}
		return false;
	}

	public ElementCursor<Flowable> getNext() {
		return next;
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
		return false;
	}

	@Override
	public float getSpacing() {
		return 0;
	}

	/**
	 * Lays out the current paragraph and any following paragraphs that share its
	 * borders and indents into one bordered section.
	 */
	@Override
	public Either<? extends LayoutBlock, LayoutElement> layoutNext(LayoutBox currentLeaf) throws OfficeException {
		Section2 section = new Section2(paragraph.getBorders(), currentLeaf, paragraph.getLeftIndent(), paragraph.getHangingIndent(), paragraph.getRightIndent());
		while (!paragraph.isExhausted() && !section.isCollapsed()) {
			Either result = paragraph.layoutNext(section);
			// A Right result is passed up at once, leaving any lines already in the section
			// unused.
			if (result instanceof Either.Right) {
				return new Either.Right<>((LayoutElement) result.right());
			}
			LayoutBlock block = (LayoutBlock) result.left();
			if (block == null) {
				// An empty Left ends the run; with merging enabled it is passed up as an empty
				// result, otherwise the lines gathered so far are returned.
				if (mergeEnabled) {
					return new Either.Left<>(null);
				}
				break;
			}
			section.addLine((Line) block);
			// A paragraph that still has content ends this call, so merging continues only past
			// fully laid-out paragraphs.
			if (!paragraph.isExhausted()) {
				break;
			}
			Flowable following = next.advance();
			if (!(following instanceof SectionItem)) {
				break;
			}
			paragraph = (SectionItem) following;
			// Merging stays enabled only while every paragraph taken so far is full.
			mergeEnabled &= paragraph.isFull();
			float left = paragraph.getLeftIndent();
			float right = paragraph.getRightIndent();
			float hanging = paragraph.getHangingIndent();
			// Indents compare through the smaller side: a section with left 10 and right 20
			// accepts a paragraph with 30 and 10, since both minimums are 10. The new paragraph is
			// already current when this fails, so the next call starts with it.
			if (!section.getBorders().sameAs(paragraph.getBorders()) || Math.min(left, right) != Math.min(section.getLeftIndent(), section.getRightIndent()) || hanging != section.getHangingIndent()) {
				break;
			}
		}
		if (section.hasNoContent()) {
			return new Either.Left<>(null);
		}
		return new Either.Left<>(section);
	}

	@Override
	public boolean isFull() {
		return paragraph.isFull();
	}

	@Override
	public boolean isSuppressed() {
		return false;
	}

	@Override
	public float measureBelow(Flowable block) {
		return 0;
	}

	@Override
	public float measureHeight(LayoutBox page) throws LayoutException, DrawException {
		return 0;
	}

	@Override
	public float measureOverflow(LayoutBox page) throws LayoutException, DrawException {
		return 0;
	}
}
