/*
 * Holds one table row's cell spans and lays them out into a TableRow2 for a ColumnFlow. The
 * constructor maps each cell style onto column slots and, for a vertically merged cell, reuses the
 * CellSpan the owner already has. layout returns a built row, a Left(null) when the row is not
 * placed, or a Right carrying an element passed up from a cell. The finished flag records whether
 * the row needs another pass; reset and discard clear it.
 */
package com.solvalio.ib.border;

import com.solvalio.bb.layout.BlockStyle;
import com.solvalio.bb.layout.CellStyle;
import com.solvalio.bb.layout.LineSpacingStyle;
import com.solvalio.bb.layout.LineSpacingStyle.LineRule;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout3.ColumnFlow;
import com.solvalio.ib.layout3.ColumnFlow.ColumnSlot;
import com.solvalio.ib.layout4.Paragraph2;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.util.LicenseValidator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class RowGroup {
	/**
	 * Cell spans in order; a merged cell's span may sit in several RowGroups at once.
	 */
	private List<CellSpan> lines = new ArrayList<>();
	private int index;
	private LineSpacingStyle lineMetrics;
	private ColumnFlow owner;
	/**
	 * Set by layout and kept true unless a span ending at this row's index has no more content;
	 * cleared by reset.
	 */
	private boolean finished;
	private BlockStyle layoutParams;

	public RowGroup(LayoutBox column, LineSpacingStyle lineStyle, BlockStyle bs, List<ColumnSlot> slotList, ColumnFlow owner, int index) throws LayoutException, DrawException, OfficeException {
		if (column == null || lineStyle == null || bs == null || slotList == null || owner == null)
			throw new IllegalArgumentException("null params not allowed");

		this.owner = owner;
		this.index = index;
		lineMetrics = lineStyle;
		layoutParams = bs;
		ListIterator<ColumnSlot> li = slotList.listIterator();
		
		// As many leading slots as the line level are skipped, fewer if the list is shorter.
		for (int cnt = 0; cnt < lineMetrics.getLevel() && li.hasNext(); cnt++)
			li.next();

		List<? extends CellStyle> cellDefs = lineStyle.getChildren();
		Iterator<? extends CellStyle> it = cellDefs.iterator();
		while (it.hasNext()) {
			List<ColumnSlot> memberFilters = new ArrayList<>();
			CellStyle cellDef = it.next();
			int span = cellDef.getSpan();

			// Missing slots are created on the fly with zero width.
			for (int k = 0; k < span; k++) {
				if (li.hasNext())
					memberFilters.add(li.next());
				else {
					// The filler is inserted into the caller's slotList itself, so later rows see
					// the added slot at that index.
					ColumnSlot filler = new ColumnSlot(0.0F, li.nextIndex());
					li.add(filler);
					memberFilters.add(filler);
				}
			}

			if (cellDef.isMerged()) {
				// A merged cell continues the span the owner already holds for its first slot,
				// raising its row span, so both rows refer to one object; if there is none, a new
				// span starts.
				CellSpan bigCandidate = owner.getLine(memberFilters.get(0).index);
				if (bigCandidate == null)
					lines.add(new CellSpan(cellDef, memberFilters, getIndex(), column, owner.isBalanced()));
				else {
					bigCandidate.incrementRowSpan();
					lines.add(bigCandidate);
				}
			}
			else
				lines.add(new CellSpan(cellDef, memberFilters, getIndex(), column, owner.isBalanced()));
		}
	}

	public RowGroup copyFor(ColumnFlow newOwner, Map<ColumnSlot, ColumnSlot> slotMappings, Map<CellSpan, CellSpan> spanMappings) throws LayoutException, DrawException {
		// spanMappings is shared by the caller across rows so a span referenced by several rows is
		// copied once and stays shared in the copy; lineMetrics and layoutParams are the same
		// objects as here.
		RowGroup copy = new RowGroup();
		copy.finished = finished;
		copy.lineMetrics = lineMetrics;
		copy.index = index;
		copy.layoutParams = layoutParams;
		copy.owner = newOwner;

		Iterator<CellSpan> it = lines.iterator();
		while (it.hasNext()) {
			CellSpan myPiece = it.next();
			CellSpan otherPiece;
			if (spanMappings.containsKey(myPiece))
				otherPiece = spanMappings.get(myPiece);
			else {
				otherPiece = myPiece.copyInto(newOwner, slotMappings);
				spanMappings.put(myPiece, otherPiece);
			}

			copy.lines.add(otherPiece);
		}

		return copy;
	}

	private RowGroup() {}

	public ColumnFlow getOwner() {
		return owner;
	}

	public int getIndex() {
		return index;
	}

	public Either<TableRow2, LayoutElement> layout(float y, float page_bottom, float x, Paragraph2 p, CellBorderGrid grid) throws PDFException, OfficeException {
		// A finished row, or one whose first span reports isFirstUnderline while the paragraph
		// fits height and is not floating, is not placed.
		if (finished || (startsWithBreak() && p.fitsHeight() && !p.isFloating()))
			return new Either.Left<>(null);
		
		LineRule rule = lineMetrics.getRule();
		// Minimum or exact line heights that exceed page_bottom are refused before any cell is
		// laid out.
		if ((rule == LineRule.AT_LEAST || rule == LineRule.EXACT) && (p.isVisible() || p.fitsHeight()) && contentHeight() > page_bottom)
			return new Either.Left<>(null);

		// Assumed done until the loop finds a span ending at this row with no more content.
		finished = true;
		
		Iterator<CellSpan> it = lines.iterator();
		float top = grid.maxTopWidth(index, lines);
		// Running offset handed to each cell's layout, advanced by every cell's getHeightValue().
		float cellWidth = p.getPageWidth();

		TableRow2 result = new TableRow2(layoutParams, index, lineMetrics, top, p);
		// The y argument (the table width, from ColumnFlow) sets the row's right edge and x its top.
		result.setRight(y);
		result.setDescent(page_bottom);
		result.setTop(x);

		while (it.hasNext()) {
			CellSpan entry = it.next();
			TableRow2 layingOut = p.getLastLine();
			if (entry.isNoWrap()) {
				int checkCol = entry.getFirstColumn();
				ColumnBlock cb = null;
				if (layingOut != null)
					cb = layingOut.findCell(checkCol);

				CellSpan priorSpan = null;
				if (cb != null)
					priorSpan = cb.getSpan();

				// A cell already laid out on the previous line is reused as is.
				if (entry == priorSpan) {
					result.addCell(cb);
					cellWidth += cb.getHeightValue();
				}
				else {
					Either<ColumnBlock, LayoutElement> rst = entry.layout(result, top, cellWidth, grid);
					// A Right from any cell stops the row at once and passes the element up; the
					// partly built row is not discarded.
					if (rst instanceof Either.Right)
						return new Either.Right<>((rst).right());

					result.addCell((rst).left());
					cellWidth += (rst).left().getHeightValue();
				}
			}
			else {
				Either<ColumnBlock, LayoutElement> rst = entry.layout(result, top, cellWidth, grid);
				if (rst instanceof Either.Right)
					return new Either.Right<>((rst).right());

				result.addCell((rst).left());
				cellWidth += (rst).left().getHeightValue();
			}
			
			if (entry.hasMoreContent() || entry.getEndColumn() != index)
				continue;

			finished = false;
		}

		// An unfinished auto-height row is taken back when it is at-least and the paragraph fits
		// height, or when a wrap is pending.
		if (!finished && lineMetrics.isAuto() && ((lineMetrics.isAtLeast() && p.fitsHeight()) || p.hasPendingWrap())) {
			discard(result);
			return new Either.Left<>(null);
		}

		// A row reporting an empty row is dropped as soon as any span has run out of content.
		if (result.hasEmptyRow() && !lines.isEmpty()) {
			boolean anyDone = false;
			it = lines.iterator();

			while (it.hasNext()) {
				if (!it.next().hasMoreContent()) {
					anyDone = true;
					break;
				}
			}
			
			if (anyDone) {
				discard(result);
				return new Either.Left<>(null);
			}
		}

		// When the block style reports right-to-left, cell order is reversed.
		if (layoutParams.isRightToLeft())
			result.reverseCells();

		return new Either.Left<>(result);
	}

	private float contentHeight() {
		float height;
		
		try {
			height = lineMetrics.getLineValue();
			float padding = 0.0F;
			List<? extends CellStyle> children = lineMetrics.getChildren();
			
			for (CellStyle style: children)
				padding = Math.max(padding, style.getBottomPadding() + style.getTopPadding());
			
			height += padding;
		}
		catch (OfficeException ex) {
			// After the development-mode rethrow, 0 is returned, so the height check in layout
			// passes unless page_bottom is negative.
			LicenseValidator.rethrowIfDev(new RuntimeException(ex));
			return 0.0F;
		}
		
		return height;
	}

	private boolean startsWithBreak() {
		// An empty row never counts as starting with a break.
		return (!lines.isEmpty() ? lines.get(0).isFirstUnderline() : false);
	}

	public void discard(TableRow2 row) {
		// The row is re-laid-out first, then this group's state is cleared.
		row.relayout();
		reset();
	}

	public void reset() {
		finished = false;
		Iterator<CellSpan> it = lines.iterator();
		
		while (it.hasNext()) {
			CellSpan hamlet = it.next();
			// Only spans that start at this row are reset; a merged span started by an earlier row
			// keeps its cells.
			if (hamlet.getStartColumn() == getIndex())
				hamlet.resetCells();
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public CellSpan lineAt(int col) {
		Iterator<CellSpan> it = lines.iterator();
		
		while (it.hasNext()) {
			CellSpan line = it.next();
			// First match wins; null when no span starts at col.
			if (line.getFirstColumn() == col)
				return line;
		}
		
		return null;
	}

	public float firstCellLeftMargin() {
		// Throws IndexOutOfBoundsException when the row has no spans, as do the other two
		// accessors that read the first or last span.
		return lines.get(0).getLeftMargin();
	}

	public float lastCellRightMargin() {
		return lines.get(lines.size() - 1).getRightMargin();
	}

	public List<CellSpan> getLines() {
		// The live list is returned, so a caller's changes alter this row.
		return lines;
	}

	public boolean isFirstBreakable() {
		return lines.get(0).isFirstKeepWithNext();
	}
}
