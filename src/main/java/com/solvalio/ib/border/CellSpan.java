/*
 * Flows one table cell's paragraphs into a ColumnBlock and sizes the grid column slots the cell
 * spans. The constructor reads the cell's children into a cursor and scales the spanned slots so
 * their widths add up to the cell's width, with rotated cells taking that width from the slots'
 * initial widths. Unless told to keep the sizes, it then raises minimum widths, and for rotated
 * cells maximum widths, from measured content. layout subtracts the border insets from the slot
 * widths and hands that width to layoutContent; layoutInto keeps filling a given column. Both
 * rewind the cursor from a saved clone to retry. The slots are shared and changed in place, and
 * copyInto swaps them for counterparts through a map.
 */
package com.solvalio.ib.border;

import com.solvalio.layout.ParagraphNode;
import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.layout.CellStyle;
import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.Either.Left;
import com.solvalio.layout2.Either.Right;
import com.solvalio.layout2.ElementCursor;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout3.ColumnFlow;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout4.FloatingBlock;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.ib.layout4.Line;
import com.solvalio.ib.layout4.Paragraph2;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CellSpan {

	/**
	 * Keeps the four lists as the references passed in, with no copying or checks.
	 */
	public static class ColumnSizes {
		public List<BorderStyle> fixedWidths;
		public List<BorderStyle> minimumWidths;
		public List<BorderStyle> maximumWidths;
		public List<BorderStyle> preferredWidths;
		
		public ColumnSizes(List<BorderStyle> _fixedWidths, List<BorderStyle> _minimumWidths, List<BorderStyle> _maximumWidths, List<BorderStyle> _preferredWidths) {
			fixedWidths = _fixedWidths;
			minimumWidths = _minimumWidths;
			maximumWidths = _maximumWidths;
			preferredWidths = _preferredWidths;
		}
	}
	
	private CellStyle cellSpec;
	
	/**
	 * Current position in contents; the layout methods advance it and restore it from a cloned
	 * snapshot when a paragraph has to be laid out again.
	 */
	private ElementCursor<Flowable> cellIterator;

	/**
	 * Shared with the caller: the constructor and adjustWidths write width, minWidth and maxWidth
	 * of these slot objects directly.
	 */
	private List<ColumnFlow.ColumnSlot> columnSizes;

	private float availableWidth;
	private float leftMargin;
	private float rightMargin;
	private boolean noWrap;
	private int rowSpan;
	private int startColumn;

	private List<? extends ParagraphNode> contents;

	private boolean placed;
	
	private boolean finished;

	/**
	 * Needs contents to be set first; every call starts a fresh cursor at the first child, which
	 * is how resetCells rewinds the cell.
	 */
	private void initCellIterator() throws LayoutException, DrawException {
		cellIterator = new ElementCursor<Flowable>(contents);
	}

	/**
	 * A null cell spec throws IllegalArgumentException, as does an empty slot list; a null slot
	 * list fails with NullPointerException at the isEmpty call.
	 */
	public CellSpan(CellStyle _cellSpec, List<ColumnFlow.ColumnSlot> columnSizes, int startColumn, LayoutBox parentStyle, boolean useColumnSizes)
			throws LayoutException, DrawException, OfficeException {

		if (_cellSpec == null) {
			throw new IllegalArgumentException("null params not allowed");
		}

		if (columnSizes.isEmpty()) {
			throw new IllegalArgumentException("Cell must span at least one grid column");
		}

		rowSpan = 1;
		this.startColumn = startColumn;
		contents = _cellSpec.getChildren();
		initCellIterator();

		this.cellSpec = _cellSpec;
		this.columnSizes = columnSizes;
		leftMargin = _cellSpec.getLeftPadding();
		rightMargin = _cellSpec.getRightPadding();
		if (_cellSpec.isWrapped()) {
			noWrap = true;
		}

		float block = cellSpec.getCellWidth();

		// Rotated cells take their needed width from the slots' initial widths, with 18 used when
		// those add up to zero.
		if (_cellSpec.isRotated()) {
			block = getIntrinsicWidth();
			if (block == 0) {
				block = 18;
			}
		}

		// Scales the slots up only when the needed width exceeds their sum: a need of 120 over
		// widths 30 and 50 (sum 80) gives a factor of 1.5, so 45 and 75. When all widths are zero
		// the need is split evenly, so 18 over two slots gives 9 each.
		float width = getPreferredWidth();
		if (block > width) {
			if (width > 0) {
				float spread = block / width;
				for (ColumnFlow.ColumnSlot cs : this.columnSizes) {
					cs.width *= spread;
				}
			} else {
				float widthPerRotated = block / this.columnSizes.size();
				for (ColumnFlow.ColumnSlot cs : this.columnSizes) {
					cs.width = widthPerRotated;
				}
			}
		}
		
		if (!useColumnSizes) {
			adjustWidths(parentStyle, _cellSpec.isRotated());
		}
	}

	private CellSpan() {

	}

	/**
	 * Shares cellSpec and contents with this span but clones the cursor, so the copy advances on
	 * its own; placed and finished are not copied and stay false.
	 */
	public CellSpan copyInto(ColumnFlow flow, Map<ColumnFlow.ColumnSlot, ColumnFlow.ColumnSlot> pairs) throws LayoutException, DrawException {
		CellSpan clone = new CellSpan();
		clone.cellSpec = cellSpec;
		clone.availableWidth = availableWidth;
		clone.leftMargin = leftMargin;
		clone.rightMargin = rightMargin;
		clone.rowSpan = rowSpan;
		clone.startColumn = startColumn;
		clone.noWrap = noWrap;

		clone.cellIterator = cellIterator.clone();
		clone.contents = contents;

		clone.columnSizes = new ArrayList<ColumnFlow.ColumnSlot>();
		for (ColumnFlow.ColumnSlot oldSlot : columnSizes) {
			ColumnFlow.ColumnSlot newSlot = pairs.get(oldSlot);
			// With assertions disabled, a slot missing from pairs adds null to the copy's slot
			// list.
			assert (newSlot != null);
			clone.columnSizes.add(newSlot);
		}

		return clone;
	}

	/**
	 * Rewinds to the first child; any exception is printed rather than passed to the caller.
	 */
	public void resetCells() {
		try {
			initCellIterator();
		} catch (LayoutException e) {
			e.printStackTrace();
		} catch (DrawException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The target is the widest child overflow plus both paddings, plus 0.001. Slots with no
	 * minimum share it by their width share: a target of 90 over widths 20 and 40 gives minimums
	 * 30 and 60. Existing minimums are scaled instead: 100 over 10 and 30 gives 25 and 75. Any
	 * slot width below its new minimum is raised to it.
	 */
	private void adjustWidths(LayoutBox parentStyle, boolean isRotated) throws LayoutException, DrawException, OfficeException {
		float width = measureBottom(parentStyle) + 0.001f;
		float min = getMinWidth();

		if (width > min) {
			if (min == 0) {
				float preferred = getPreferredWidth();

				if (preferred == 0) {
					float fixedWidth = width / columnSizes.size();
					for (ColumnFlow.ColumnSlot size : columnSizes) {
						size.width = fixedWidth;
						size.minWidth = fixedWidth;
					}

				} else {
					for (ColumnFlow.ColumnSlot size : columnSizes) {
						size.minWidth = width * (size.width / preferred);
						if (size.minWidth > size.width) {
							size.width = size.minWidth;
						}
					}
				}
			} else if (columnSizes.size() != 1) {
				float n = width / min;
				for (ColumnFlow.ColumnSlot size : columnSizes) {
					size.minWidth *= n;
					if (size.minWidth > size.width) {
						size.width = size.minWidth;
					}
				}
			} else {
				ColumnFlow.ColumnSlot slot = columnSizes.get(0);
				slot.minWidth = width;
				if (slot.minWidth > slot.width) {
					slot.width = slot.minWidth;
				}
			}
		}

		// Only rotated cells go on to widen the maximum widths, using the tallest child height
		// plus paddings.
		if (!isRotated) {
			return;
		}

		float intrinsicWidth = measureTop(parentStyle);
		float maxWidth = getMaxWidth();

		if (intrinsicWidth > maxWidth) {
			// With no maximum set anywhere, the height is split evenly across slots; otherwise
			// each slot keeps its share of the old total.
			if (maxWidth == 0) {
				for (ColumnFlow.ColumnSlot size : columnSizes) {
					size.maxWidth = intrinsicWidth / columnSizes.size();
				}
			} else {
				for (ColumnFlow.ColumnSlot size : columnSizes) {
					size.maxWidth = size.maxWidth / maxWidth * intrinsicWidth;
				}
			}
		}
	}

	public float getMaxWidth() {
		float max = 0;
		for (ColumnFlow.ColumnSlot ci : columnSizes) {
			max += ci.maxWidth;
		}
		return max;
	}

	public float getPreferredWidth() {
		float preferred = 0;
		for (Iterator<ColumnFlow.ColumnSlot> it = columnSizes.iterator(); it.hasNext();) {
			ColumnFlow.ColumnSlot ci = it.next();

			preferred += ci.width;
		}
		return preferred;
	}

	public float getMinWidth() {
		float minimum = 0;
		for (ColumnFlow.ColumnSlot ci : columnSizes) {
			minimum += ci.minWidth;
		}
		return minimum;
	}

	/**
	 * Sums initialWidth, which this class never writes, unlike width, so the constructor's scaling
	 * does not change the result.
	 */
	public float getIntrinsicWidth() {
		float intrinsic = 0;
		for (ColumnFlow.ColumnSlot ci : columnSizes) {
			intrinsic += ci.initialWidth;
		}
		return intrinsic;
	}

	/**
	 * Stores the width between the insets for later use; for example, slot widths of 100 with
	 * insets of 5 and 4 leave 91.
	 */
	public Either<ColumnBlock, LayoutElement> layout(TableRow2 row, float parentWidth, float parentHeight, CellBorderGrid grid) throws PDFException, OfficeException {
		availableWidth = getPreferredWidth() - getLeftBorderInset(grid) - getRightBorderInset(grid);
		return layoutContent(availableWidth, row, grid);
	}

	private Either<ColumnBlock, LayoutElement> layoutContent(float width, TableRow2 row, CellBorderGrid grid) throws PDFException, OfficeException {

		// Same value as row.getParentBottom, the row's descent less its padding.
		float cellHeight = row.getDescent() - row.getPadding();
		ColumnBlock.Direction dir = null;

		// Text direction 1 gives TopDown and 0 gives BottomUp; any other value leaves dir null and
		// the content is flowed normally.
		if (cellSpec.getTextDirection() == 1) {
			dir = ColumnBlock.Direction.TopDown;
		} else if (cellSpec.getTextDirection() == 0) {
			dir = ColumnBlock.Direction.BottomUp;
		}
		ColumnBlock col = new ColumnBlock(cellSpec, columnSizes, this, grid, row, dir);
		// row.getCellWidth is the sum of the cells added to the row so far, so this block starts
		// right after them.
		col.setLeft(row.getCellWidth());
		col.setAscent(width);
		col.setDescent(cellHeight);

		// Rotated text is returned as a single block with no content flowed, and the span is
		// marked placed.
		if (dir != null) {
			placed = true;
			return new Left<ColumnBlock, LayoutElement>(col);
		}

		// Force layout of this cell for the given width

		ElementCursor<Flowable> save = cellIterator.clone();
		float spaceLeft = cellHeight;
		Flowable last = null;

		while (cellIterator.hasCurrent()) {

			Flowable para = cellIterator.advance();
			float extra = 0;
			if (last != null) {
				extra = para.measureBelow(last);
			}
			Either<? extends LayoutBlock, LayoutElement> r = para.layoutNext(col);
			// A spacer element is added, and the whole cell is retried from the snapshot with the
			// height reset. The loop stops only when the column's minimum width exceeds the cell
			// height and the page area reports the height fits. Any other element is returned to
			// the caller as it is.
			if (r instanceof Right) {
				LayoutElement e = ((Right<LayoutBlock, LayoutElement>) r).right();
				if (e.isSpacer()) {
					col.addElement(e);
					cellIterator = save.clone();
					spaceLeft = cellHeight;
					last = null;

					if (!(col.getMinimumWidth() > spaceLeft)) {
						continue;
					}
					if (!row.getPageArea().fitsHeight()) {
						continue;
					}
					break;
				}

				return new Right<ColumnBlock, LayoutElement>(((Right<LayoutBlock, LayoutElement>) r).right());
			}
			LayoutBlock block = ((Left<LayoutBlock, LayoutElement>) r).left();
			last = para;
			if (block != null) {
				float gap = 0;
				// Only the final block of the final paragraph takes the paragraph's spacing as its
				// line height.
				if (para.isExhausted() && !cellIterator.hasCurrent()) {
					block.setLineHeight(para.getSpacing());
				}
				// The gap measured against the previous paragraph becomes a top offset, except on
				// Line blocks.
				if (extra != 0 && !(block instanceof Line)) {
					block.setOffsetTop(extra);
				}
				spaceLeft -= block.getBoxHeight();
				if (block instanceof Paragraph2) {
					block.setBaseWidth(0);
					((Paragraph2) block).alignLines(width, 0, 0);
				} else if (block instanceof FloatingBlock) {
					block.setBaseWidth(0);
				}
				col.appendContent(block);
			}
			// A paragraph that did not finish ends the loop if nothing is placed yet. Otherwise
			// the column is invalidated and the whole cell is laid out again from the snapshot.
			if (!para.isExhausted()) {
				if (!col.hasChildren()) {
					break;
				}
				cellIterator = save.clone();
				spaceLeft = cellHeight;
				last = null;
				col.invalidateLayout();
			}
			// Stops once the blocks placed so far have used up more than the cell height.
			if (spaceLeft < 0) {
				break;
			}
		}
		col.trimContent();
		return new Left<ColumnBlock, LayoutElement>(col);
	}

	/**
	 * True when the span is placed, is finished, or its cursor has no current paragraph.
	 */
	public boolean hasMoreContent() {
		return placed || finished || !cellIterator.hasCurrent();
	}

	/**
	 * An empty child list yields just the left plus right padding.
	 */
	private float measureBottom(LayoutBox parentStyle) throws LayoutException, DrawException, OfficeException {
		float height = 0;
		float measured;
		for (ParagraphNode child : cellSpec.getChildren()) {

			measured = child.createRenderer().measureOverflow(parentStyle);
			height = Math.max(measured, height);
		}
		return height + leftMargin + rightMargin;
	}

	private float measureTop(LayoutBox parentStyle) throws OfficeException {
		float height = 0;

		float measured;
		for (ParagraphNode child : cellSpec.getChildren()) {
			measured = child.createRenderer().measureHeight(parentStyle);
			height = Math.max(measured, height);
		}

		return height + leftMargin + rightMargin;
	}

	public boolean isNoWrap() {
		return noWrap;
	}

	public void incrementRowSpan() {
		rowSpan++;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public int getStartColumn() {
		return startColumn;
	}

	public int getFirstColumn() {
		return columnSizes.get(0).index;
	}

	public float getLeftMargin() {
		return leftMargin;
	}

	/**
	 * Queries the first column's left borders for the range startColumn to startColumn plus
	 * rowSpan minus 1. The inset is the larger of the left padding and half of each border's
	 * spacing: padding 2 with spacings 6 and 3 gives 3.
	 */
	public float getLeftBorderInset(CellBorderGrid grid) {

		List<BorderStyle> borderStyles = grid.getLeftBorders(getFirstColumn(), getStartColumn(), getStartColumn() + getRowSpan() - 1);
		float inset = leftMargin;

		for (BorderStyle borderStyle : borderStyles) {

			if (borderStyle != null) {
				if (borderStyle.getSpacing() / 2f > inset) {
					inset = borderStyle.getSpacing() / 2;
				}
			}
		}

		return inset;
	}

	public float getRightBorderInset(CellBorderGrid grid) {

		List<BorderStyle> borderStyles = grid.getRightBorders(getLastColumn(), getStartColumn(), getStartColumn() + getRowSpan() - 1);
		float inset = rightMargin;

		for (BorderStyle borderStyle : borderStyles) {

			if (borderStyle != null) {
				if (borderStyle.getSpacing() / 2f > inset) {
					inset = borderStyle.getSpacing() / 2;
				}
			}
		}

		return inset;
	}

	public float getRightMargin() {
		return rightMargin;
	}

	public int getLastColumn() {
		return columnSizes.get(columnSizes.size() - 1).index;
	}

	public CellStyle getCellSpec() {
		return cellSpec;
	}

	/**
	 * Looks only at the first content item, and only when it is a ParagraphStyle; anything else
	 * gives false.
	 */
	public boolean isFirstUnderline() {
		if (!contents.isEmpty()) {
			ParagraphNode c = ( ParagraphNode) contents.get(0);
			if (c instanceof ParagraphStyle) {
				return ((ParagraphStyle) c).isUnderline();
			}
		}
		return false;
	}

	public boolean isFirstKeepWithNext() {
		if (!contents.isEmpty()) {
			ParagraphNode c = ( ParagraphNode) contents.get(0);
			if (c instanceof ParagraphStyle) {
				return ((ParagraphStyle) c).isKeepWithNext();
			}
		}
		return false;
	}

	/**
	 * Unlike layoutContent, it tracks no height and adds every returned element before rewinding
	 * to the snapshot. It stops at the first paragraph that does not finish, marking the span
	 * placed, and aligns lines to the column's ascent.
	 */
	public void layoutInto(ColumnBlock column) throws OfficeException {

		if (finished) {
			return;
		}
		placed = false;

		ElementCursor<Flowable> save = cellIterator.clone();
		Flowable last = null;
		while (cellIterator.hasCurrent()) {

			Flowable para = cellIterator.advance();
			float extra = 0;
			if (last != null) {
				extra = para.measureBelow(last);
			}
			Either<? extends LayoutBlock, LayoutElement> r = para.layoutNext(column);
			if (r instanceof Right) {
				column.addElement(((Right<LayoutBlock, LayoutElement>) r).right());
				cellIterator = save.clone();
				last = null;
				continue;
			}
			LayoutBlock block = ((Left<LayoutBlock, LayoutElement>) r).left();
			last = para;
			if (block != null) {
				float gap = 0;
				if (para.isExhausted() && !cellIterator.hasCurrent()) {
					block.setLineHeight(para.getSpacing());
				}
				if (extra != 0 && !(block instanceof Line)) {
					block.setOffsetTop(extra);
				}
				if (block instanceof Paragraph2) {
					block.setBaseWidth(0);
					((Paragraph2) block).alignLines(column.getAscent(), 0, 0);
				} else if (block instanceof FloatingBlock) {
					block.setBaseWidth(0);
				}
				column.appendContent(block);
			}
			if (!para.isExhausted()) {
				placed = true;
				break;
			}
		}
		column.trimContent();
	}

	/**
	 * Start 3 with a row span of 2 gives 4.
	 */
	public int getEndColumn() {
		return startColumn + rowSpan - 1;

	}
}
