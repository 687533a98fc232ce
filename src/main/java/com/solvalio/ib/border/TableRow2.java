/*
 * Lays out one table row as a box of ColumnBlock cells, adding up their widths and deriving the
 * row height from the row's line-spacing rule. AT_LEAST and EXACT rules start from the rule's
 * value and other rules from zero. Under any rule other than EXACT the height grows to the tallest
 * unbordered cell, or to the line width of bordered cells whose row index is this row. Painting,
 * visiting and split checks act only on cells whose getRowSpan equals this row's index. When the
 * spec reports isExact, the row reports zero height, padding and offset and paints nothing.
 */
package com.solvalio.ib.border;

import com.solvalio.bb.layout.BlockStyle;
import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.layout.LineSpacingStyle;
import com.solvalio.bb.layout.LineSpacingStyle.LineRule;
import com.solvalio.layout2.AbstractBox;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout4.Paragraph2;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TableRow2 extends LayoutBox {
	private List<ColumnBlock> cells;
	private float height;
	private float width;
	private BlockStyle table;
	private int rowIndex;
	private LineSpacingStyle rowSpec;
	private float padding;
	private LineRule heightMode;

	/**
	 * A null table throws IllegalArgumentException after the superclass call; a null rowSpec fails
	 * at getRule.
	 */
	public TableRow2(BlockStyle table, int row, LineSpacingStyle rowSpec, float padding, Paragraph2 parentStyle) throws OfficeException {

		super(0f, 0f, 0f, 0f, 0f, 0f, parentStyle);
		cells = new ArrayList<ColumnBlock>();
		if (cells == null || table == null) {
			throw new IllegalArgumentException("params must not be null");
		}
		this.padding = padding;
		this.rowSpec = rowSpec;
		this.table = table;
		rowIndex = row;

		heightMode = rowSpec.getRule();

		if (heightMode == LineRule.AT_LEAST || heightMode == LineRule.EXACT) {
			height = rowSpec.getLineValue();
		} else {
			height = 0f;
		}

		width = 0;
	}

	public void addCell(ColumnBlock cell) {
		cells.add(cell);
		// Width grows by each cell's box width as it is added, so getBoxWidth matches
		// getTotalWidth only while cells are added through this method.
		width += cell.getBoxWidth();
		// Links the cell back to this row; relayout removes that link.
		cell.addRow(this);

		if (heightMode != LineRule.EXACT) {
			if (cell.hasBorder()) {
				if (cell.getRowIndex() == rowIndex) {
					height = Math.max(cell.getLineWidth(), height);
				}
			} else {
				height = Math.max(height, cell.getBoxHeight());
			}
		} else {
			// For EXACT rows the height is the line value, plus the cell's bottom and top padding
			// when the parent paragraph is not wrapped; a value of 10 with bottom 2 and
			// top 3 gives 15.
			try {
				float r = rowSpec.getLineValue();
				if (!((Paragraph2) parent).isWrapped()) {
					r += cell.getBottomPadding() + cell.getTopPadding();
				}
				height = Math.max(height, r);
			} catch (OfficeException le) {
				LicenseValidator.rethrowIfDev(new RuntimeException(le));
			}
		}
	}

	/**
	 * Rebuilds the height from scratch over all cells. For EXACT rows it keeps only the line
	 * value, without the padding that addCell adds, so a value of 10 stays 10 here.
	 */
	public void computeHeight() throws OfficeException {

		LineRule heightRule = rowSpec.getRule();
		if (heightRule == LineRule.AT_LEAST || heightRule == LineRule.EXACT) {
			height = rowSpec.getLineValue();
		} else {
			height = 0f;
		}

		if (heightRule != LineRule.EXACT) {
			for (BorderedElement cell : cells) {
				if (cell.hasBorder()) {
					if (cell.getRowIndex() == rowIndex) {
						height = Math.max(cell.getLineWidth(), height);
					}
				} else {
					height = Math.max(height, cell.getBoxHeight());
				}
			}
		}
	}

	public float getTotalWidth() {
		float w = 0;
		for (BorderedElement cell : cells) {
			w += cell.getBoxWidth();
		}
		return w;
	}

	/**
	 * Draws one inside horizontal rule along the row's bottom edge, in segments under the cells owned by
	 * this row, and restores the previous color afterwards.
	 */
	public void drawRules(Graphics2D g2d, float x, float y) {
		BorderStyle s = table.getInsideHorizontalBorder();
		if (s != null) {
			Color c = g2d.getColor();
			g2d.setColor(s.getColor());
			float x1 = x;
			float y1 = y + height;
			float x2;
			// The x position advances past every cell, even one whose segment is skipped, so later
			// segments stay under their own cells.
			for (BorderedElement cell : cells) {
				x2 = x1 + cell.getBoxWidth();
				if (cell.getRowIndex() == rowIndex) {
					g2d.draw(new Line2D.Float(x1, y1, x2, y1));
				}
				x1 = x2;
			}
			g2d.setColor(c);
		}
	}

	@Override
	public void accept(ContentVisitor v) throws OfficeException, PDFException {
		for (BorderedElement cell : cells) {
			if (cell.getRowSpan() == rowIndex) {
				cell.accept(v);
			}
		}
		v.visitTableRow(this);
	}

	/**
	 * Translates to each owned cell's left and right values as the x and y offset, and restores
	 * the transform after each cell.
	 */
	@Override
	protected void paintChildren(Graphics2D g2d) throws LayoutException, OfficeException {
		if (rowSpec.isExact()) {
			return;
		}
		float x;
		float y;
		for (Iterator<ColumnBlock> it = cells.iterator(); it.hasNext();) {
			ColumnBlock cell = it.next();

			if (cell.getRowSpan() == rowIndex) {
				x = cell.getLeft();
				y = cell.getRight();
				AffineTransform oldT = g2d.getTransform();
				g2d.translate(x, y);
				cell.paint(g2d);
				g2d.setTransform(oldT);
			}
		}
	}

	public void paintRow(Graphics2D g2d, int pageWidth, int pageHeight) {

		if (rowSpec.isExact()) {
			return;
		}

		int i = 0;
		AffineTransform oldT = g2d.getTransform();
		// The translation advances by each cell's width whether or not it is painted; the flag
		// passed is true only for the last cell in the list.
		for (BorderedElement cell : cells) {
			if (cell.getRowSpan() == rowIndex) {
				cell.paintBorderAt(g2d, i == cells.size() - 1, pageWidth, pageHeight);
			}
			i++;
			g2d.translate(cell.getBoxWidth(), 0);

		}
		g2d.setTransform(oldT);
	}

	@Override
	public float getBoxWidth() {
		return width;
	}

	/**
	 * Height 20 with padding 4 gives 24.
	 */
	@Override
	public float getBoxHeight() {
		if (rowSpec.isExact()) {
			return 0;
		}
		return height + padding;
	}

	/**
	 * Returns the first cell whose getColumnSpan equals col, or null when none does.
	 */
	public ColumnBlock findCell(int col) {
		for (ColumnBlock cell : cells) {
			if (cell.getColumnSpan() == col) {
				return cell;
			}
		}
		return null;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public float getHeight() {
		if (rowSpec.isExact()) {
			return 0;
		}
		return height;
	}

	public float getPadding() {
		if (rowSpec.isExact()) {
			return 0;
		}
		return padding;
	}

	public float getMaxOffset() {
		if (rowSpec.isExact()) {
			return 0;
		}
		float f = 0;
		for (BorderedElement cell : cells) {
			f = Math.max(cell.getMinimumWidth(), f);
		}
		return f;
	}

	/**
	 * Only detaches this row from its cells; the cell list itself is left as it is.
	 */
	public void relayout() {
		for (Iterator<ColumnBlock> it = cells.iterator(); it.hasNext();) {
			ColumnBlock cell = it.next();
			cell.removeRow(this);
		}
	}

	@Override
	public boolean anyMatch(ItemPredicate pred) {
		for (Iterator<ColumnBlock> it = cells.iterator(); it.hasNext();) {
			BorderedElement cell = it.next();

			if (cell.anyMatch(pred)) {
				return true;
			}
		}
		return false;
	}

	public float getCellWidth() {
		return getBoxWidth();
	}

	public double getSpacing() {
		return 0;
	}

	@Override
	public boolean hasNoContent() {
		return cells.isEmpty();
	}

	@Override
	public boolean isCollapsed() {
		return false;
	}

	/**
	 * True as soon as one cell has no content and its span's hasMoreContent returns false.
	 */
	public boolean hasEmptyRow() {
		for (BorderedElement cell : cells) {
			if (cell.hasNoContent() && !cell.getSpan().hasMoreContent()) {
				return true;
			}
		}
		return false;
	}

	public boolean allCellsHaveContentOrDecoration() {
		for (BorderedElement cell : cells) {
			if (!cell.hasContentOrDecoration()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public List<? extends AbstractBox> getChildren() {
		return cells;
	}

	/**
	 * After the order is reversed, lefts are reassigned from 0: widths 30 then 50 become 50 then
	 * 30, with lefts 0 and 50.
	 */
	public void reverseCells() {
		Collections.reverse(cells);

		float x = 0;
		for (ColumnBlock cell : cells) {
			cell.setLeft(x);
			x += cell.getBoxWidth();
		}
	}

	public float getInnerWidth() {
		float w = getBoxWidth();

		if (!cells.isEmpty()) {
			ColumnBlock first = cells.get(0);
			ColumnBlock last = cells.get(cells.size() - 1);

			// Takes away the first cell's left margin and the last cell's right margin from the total
			// width.
			w -= first.getLeftMarginWidth() + last.getRightMarginWidth();

		}

		return w;
	}

	/**
	 * The row's descent is its parent's bottom; getParentBottom subtracts the padding, giving the
	 * height that cells flow into.
	 */
	@Override
	public float getDescent() {
		return parent.getParentBottom();
	}

	@Override
	public float getParentBottom() {
		return getDescent() - getPadding();
	}

	public void paintContent(Graphics2D g2d) throws OfficeException {

		if (rowSpec.isExact()) {
			return;
		}
		float x;
		float y;
		for (ColumnBlock cell : cells) {
			if (cell.getRowSpan() == rowIndex) {
				x = cell.getLeft();
				y = cell.getRight();

				AffineTransform oldT = g2d.getTransform();
				g2d.translate(x, y);
				cell.paintDecorations(g2d);
				g2d.setTransform(oldT);
			}
		}
	}

	public boolean hasSplitRow() {
		if (rowSpec.isExact()) {
			return false;
		}
		for (BorderedElement cell : cells) {
			if (cell.getRowSpan() == rowIndex && cell.hasContentOrDecoration()) {
				return true;
			}
		}
		return false;
	}

	public void finishCells() throws OfficeException {
		for (ColumnBlock cell : cells) {
			if (cell.getRowSpan() == getRowIndex()) {
				cell.notifyLayout();
			}
		}
	}

	/**
	 * Decided by the AT_LEAST rule alone.
	 */
	public boolean isHeaderRow() {
		return rowSpec.isAtLeast();
	}
}
