package com.solvalio.layout2;

import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout3.Node2;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.ib.layout4.SectionItem;
import com.solvalio.office.OfficeException;

/**
 * A view over the cursor that turns its elements into columns; bordered section items are grouped
 * into merged blocks.
 */
public class ElementSequence implements Node2 {

	ElementCursor<Flowable> elementCursor;

	public ElementSequence(ElementCursor<Flowable> elementCursor) {
		this.elementCursor = elementCursor;
	}

	protected Flowable nextElement() throws LayoutException, DrawException {
		if (elementCursor.hasCurrent()) {
			// get the next element
			Flowable elem = elementCursor.advance();
			// an element with borders is wrapped in a merged block
			if (elem instanceof SectionItem && ((SectionItem) elem).getBorders() != null) {
				 // The merged block reads ahead through the cursor, so callers must restore the
				 // cursor from the block's next position after layout.
				 return new MergedParagraphBlock(elementCursor);
			}
			return elem;
		} else {
			return null;
		}
	}

	protected boolean hasMoreElements() throws LayoutException, DrawException {
		return !isExhausted();
	}

	@Override
	public ElementSequence clone() {
		return new ElementSequence(elementCursor.clone());
	}
	
	@Override
	public boolean isExhausted() {
		return !elementCursor.hasCurrent();
	}

	public ElementCursor<Flowable> getElementCursor() {
		return elementCursor;
	}

	public void setElementCursor(ElementCursor<Flowable> elementCursor) {
		this.elementCursor = elementCursor;
	}

	/**
	 * For a flushed row, lays out the sequence, then lays out a copy with the
	 * row hidden and sets the width difference as the column's gap.
	 */
	public Either<ColumnLayout, LayoutElement> layoutKeepingTogether(RowBox row) throws OfficeException {
		
		// The flag is cleared before the recursive call so that the call takes the flowing path,
		// and it is set again on every way out.
		if (row.isFlushed()) {
			row.setFlushed(false);
			// The copy is taken before layout so the hidden pass starts from the same elements.
			ElementSequence copy = clone();
			
			Either<ColumnLayout, LayoutElement> result = layoutKeepingTogether(row);
			if (result instanceof Either.Right) {
				row.setFlushed(true);
				return result;
			} else if (result.left() != null) {
				ColumnLayout column = result.left();
				row.setHidden(true);
				ColumnLayout hiddenColumn = copy.layoutKeepingTogether(row).left();
				row.setHidden(false);
				if (hiddenColumn != null) {
					// The gap is how much wider the content lays out with the row hidden.
					column.setGap(hiddenColumn.getBoxHeight() - column.getBoxHeight());
				}
				row.setFlushed(true);
			} else {
				row.setFlushed(true);
			}
			return result;
		}
		
		return layoutFlowing(row);
	}
	
	/**
	 * Lays out the following elements into the given column while each of them
	 * is exhausted and full.
	 */
	private Either<ColumnLayout, LayoutElement> layoutLines(ColumnLayout column) throws OfficeException {

		boolean lastFit = true;
		boolean requiresContent = column.hasNoContent();
		// Continues only while each element was used up and filled its block; a partial element
		// ends the run of lines.
		while (hasMoreElements() && !column.isCollapsed() && lastFit) {
			
			// layout the next element in the sequence 
			Flowable nextElem = nextWrappedElement();

			Either<? extends LayoutBlock, LayoutElement> result = nextElem.layoutNext(column);
			if (nextElem instanceof MergedParagraphBlock) {
				// The cursor jumps past everything the merged block took in.
				elementCursor.restoreFrom(( (MergedParagraphBlock) nextElem).getNext());
			}

			if (result instanceof Either.Right) {
				return new Either.Right<ColumnLayout, LayoutElement>(result.right());
			}

			LayoutBlock block = result.left();
			
			if (block != null) {
				column.addColumn(block);
				lastFit = nextElem.isExhausted() && nextElem.isFull();
			} else if (!nextElem.isExhausted()) {
				// the current element couldn't be fit into the column
				if (lastFit) {
					// A column that needs content gives up (null) on the first misfit, unless a
					// page break is what stopped it.
					if (requiresContent) {
						if (nextElem.isPageBreak()) {
							return new Either.Left<ColumnLayout, LayoutElement>(column);
						} else {
							return new Either.Left<ColumnLayout, LayoutElement>(null);
						}
					} else {
						return new Either.Left<ColumnLayout, LayoutElement>(column);
					}
				}
				break;
			}
		}

		if (column.hasNoContent()) {
			column = null;
		}
		return new Either.Left<ColumnLayout, LayoutElement>(column);
	}

	private Flowable nextWrappedElement() throws LayoutException, DrawException {
		if (elementCursor.hasCurrent()) {
			// get the next element
			Flowable elem = elementCursor.advance();

			// an element with borders is wrapped in a merged block
			if (elem instanceof SectionItem && ((SectionItem) elem).getBorders() != null) {
				return new MergedParagraphBlock(elementCursor, true);
			}
			
			return elem;
		} else {
			return null;
		}
	}

	/**
	 * Lays out the elements into the next column of the row.
	 */
	private Either<ColumnLayout, LayoutElement> layoutFlowing(RowBox row) throws OfficeException {
		ColumnLayout column = row.nextRow();
		while (hasMoreElements() && !column.isCollapsed()) {
			Flowable elem = nextElement();
			// Full, non-break elements are first tried as lines on a copy of the column, so a
			// failed attempt leaves the real column unchanged.
			if (elem.isFull() && !elem.isPageBreak()) {
				// try to lay out the following elements as lines of a copy of the column
				ElementCursor<Flowable> elementCursorCopy = elementCursor.clone();
				Either<ColumnLayout, LayoutElement> result = layoutLines(column.copyLayout());
				if (result instanceof Either.Right) {
					// restore the cursor and lay out elem normally
					elementCursor.restoreFrom(elementCursorCopy);
					elem = nextElement();
				} else {
					ColumnLayout newColumn = result.left();
					if (newColumn != null) {
						// continue with the column that was laid out
						column = newColumn;
					} else {
						// nothing could be laid out: restore the cursor unless
						// its current element is suppressed
						Flowable nextElems = elementCursorCopy.advance();
						// A suppressed element is left consumed so that it is not tried again in a
						// loop.
						if (!nextElems.isSuppressed()) {
							elementCursor.restoreFrom(elementCursorCopy);
						}
						break;
					}
	
					continue;
				} 
			}
	
			Either<? extends LayoutBlock, LayoutElement> result = elem.layoutNext(column);
			if (elem instanceof MergedParagraphBlock) {
				elementCursor.restoreFrom(( (MergedParagraphBlock) elem).getNext());
			}

			if (result instanceof Either.Right) {
				return new Either.Right<ColumnLayout, LayoutElement>(result.right());
			}

			LayoutBlock block = result.left();
			if (block != null) {
				column.addColumn(block);
			} else if (!elem.isExhausted()) {
				// the current element couldn't be fit into the row - stop
				// filling this column
				break;
			}
		}

		if (column.hasNoContent()) {
			column = null;
		}
		return new Either.Left<ColumnLayout, LayoutElement>(column);
	}

	public Either<? extends ColumnLayout, LayoutElement> layoutSequence(RowBox row) throws OfficeException {
		return layoutKeepingTogether(row);
	}
}
