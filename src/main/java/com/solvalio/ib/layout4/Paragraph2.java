/*
 * Builds a paragraph from TableRow2 rows added one at a time, keeping running totals of their
 * height, the widest row and the last row's descent so that getBoxHeight and getBoxWidth need no
 * pass over the rows. alignLines uses the widest row and the style's alignment to move the block's
 * left edge. paint makes two passes over the rows from offsetTop, first paintRow for every row,
 * then paintContent for every row. accept visits each row before visiting the paragraph itself.
 */
package com.solvalio.ib.layout4;

import com.solvalio.layout2.AbstractBox;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutException;
import com.solvalio.layout2.Margins;
import com.solvalio.ib.border.BorderedElement;
import com.solvalio.ib.border.TableRow2;
import com.solvalio.ib.layout2.FloatingBox;
import com.solvalio.ib.layout3.ColumnFlow;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.layout.Visibility;
import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.layout.BlockStyle;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A logical structure representing a paragraph
 */
public class Paragraph2 extends LayoutBlock {
	/**
	 * Rows in top-to-bottom order; paint, getLastLine and getLastLineSpacing rely on the last
	 * element being the bottom row.
	 */
	private List<TableRow2> lines = new ArrayList<TableRow2>();
	private BlockStyle style;
	/**
	 * Sum of getBoxHeight over the rows currently held.
	 */
	private float linesHeight;
	private float lastRowDescent;
	private float maxWidth;
	private float shift = 0;
	private LayoutBox page;
	private FloatingBox layoutInfo;
	private DocumentContext documentContext;
	
	/**
	 * Construct a paragraph at the current position
	 * @param page - page that contains the paragraph
	 * @param style - style of the paragraph
	 * @param cells - column slots, not used
	 * @param parentLayout - parent layout
	 * @param pbTop - offset from the top
	 */
	public Paragraph2(LayoutBox page, BlockStyle style, List<ColumnFlow.ColumnSlot> cells, ColumnFlow parentLayout, float pbTop) {
	    super(pbTop, parentLayout, page);
		this.page = page;
		this.style = style;
		linesHeight = 0;
		maxWidth = 0;
		// style must be non-null here; the document context is read once and later supplies the
		// settings index used by alignLines.
		documentContext = style.getDocumentContext();		
	}

	public void removeLastLine() {
		// Throws on an empty paragraph; only the height is rolled back, not maxWidth or lastRowDescent.
		TableRow2 line = lines.remove(lines.size() - 1);
		linesHeight -= line.getBoxHeight();
	}

	public void addLine(TableRow2 row) {
		lines.add(row);
		linesHeight += row.getBoxHeight();
		if (row.getBoxWidth() > maxWidth)
			maxWidth = row.getBoxWidth();
		// Overwritten on every add, so only the most recently added row's offset enters
		// getBoxHeight.
		lastRowDescent = row.getMaxOffset();
	}

	@Override
	public float getBoxWidth() {
		return maxWidth;
	}

	@Override
	public float getBoxHeight() {
		// Rows' heights, then offsetTop plus lineHeight from the base class, then the last row's
		// offset. Example: rows of 12 and 14, offsetTop 3, lineHeight 0, last offset 4 give 33.
		return linesHeight + super.getBoxHeight() + lastRowDescent;
	}

	@Override
	public boolean isLastLinePageBreak() {
		return false;
	}

	@Override
	public void accept(ContentVisitor visitor) throws OfficeException, PDFException {
		for (TableRow2 line : lines) {
			line.accept(visitor);
		}
		
		visitor.visitParagraph(this);
	}

	@Override
	public void paint(Graphics2D g2d) throws LayoutException, OfficeException {
		// Saved so that both passes start from the same origin and the caller's transform is
		// restored at the end.
		AffineTransform original = g2d.getTransform();
		super.paint(g2d);
		
		g2d.translate(0, offsetTop);
		int rowIndex = 0;
		// First pass gives paintRow each row's index and the row count, moving down by each row's
		// height; the second pass repeats the same offsets for paintContent, so all paintRow
		// output is drawn before any row content.
		for (TableRow2 row : lines) {
			row.paintRow(g2d, rowIndex, lines.size());
			rowIndex++;
			g2d.translate(0, row.getBoxHeight());
		}
		
		g2d.setTransform(original);
		g2d.translate(0, offsetTop);
		for (TableRow2 row : lines) {
			row.paintContent(g2d);
			g2d.translate(0, row.getBoxHeight());
		}

		// Restore transform after translate calls before returning
		g2d.setTransform(original);
	}

	private float getFirstLineIndent() {
		// Find the indent encoded in the first row
		if (!lines.isEmpty()) {
			// The width of cell 0 in the first row is taken as the first-line indent; no rows or
			// no such cell gives 0.
			BorderedElement indentCell = lines.get(0).findCell(0);
			if (indentCell != null) {
				return indentCell.getWidthValue();
			}
		}
		return 0;
	}

	/**
	 * Align the lines using the alignment information contained in the paragraph style
	 * @param leftEdge - the available width
	 * @param centerDiff - extra space on the one side
	 * @param rightDiff - extra space on the other side
	 */
	public void alignLines(float leftEdge, float centerDiff, float rightDiff) {
		Integer dirCode = null;
		if (documentContext != null) {
			Visibility dir = documentContext.getDocumentSettings();
			if (dir != null)
				dirCode = dir.getIndex();
		}
		float left = style.getIndent();
		// The first-line indent is subtracted only for a non-floating block whose settings index
		// is missing or below 15.
		if (!isFloating() && (dirCode == null || dirCode < 15))
			left -= getFirstLineIndent();
		
		// Worked cases. Left-aligned with maxWidth 120, leftEdge 100, rightDiff 10, centerDiff 30:
		// overflow is 10, under centerDiff, so shift is -10, capped at left when left is smaller.
		// Right-aligned with maxWidth 90, leftEdge 100, centerDiff 5: overflow is -15, so shift is
		// 15 - 5 = 10. Centered with maxWidth 80 and leftEdge 100: shift is 10.
		if (maxWidth != leftEdge) {
			if (style.isLeftAligned()) {
				float overflow = maxWidth - (leftEdge + rightDiff);
				if (overflow > 0) {
					if (overflow < centerDiff) {
						shift = -overflow;
						if (shift > left)
							shift = left;
					} else {
						shift = -centerDiff;
					}
				} else {
					shift = left;
				}
			} else if (style.isRightAligned()) {
				float overflow = maxWidth - (leftEdge + centerDiff);
				if (overflow > 0) {
					shift = -centerDiff;
				} else {
					shift = -overflow - centerDiff;
				}
			} else if (maxWidth < leftEdge) {
				shift = (leftEdge - maxWidth) / 2;
			} else {
				// Centered but at least as wide as leftEdge: centres the rows across leftEdge plus
				// both extra spaces, measured from the centerDiff side.
				shift = (leftEdge + centerDiff + rightDiff - maxWidth) / 2 - centerDiff;
			}
		} else if (style.isLeftAligned()) {
			shift = left;
		}
		
		// The shift is added to the current left edge rather than replacing it.
		setLeft(getLeft() + shift);
	}	

	@Override
	public boolean isLastLineBreak() {
		return false;
	}

	public BlockStyle getStyle() {
		return style;
	}

	@Override
	public float getLastLineSpacing() {
		// Height of the bottom row, or of the whole paragraph when it has no rows.
		if (!lines.isEmpty())
			return lines.get(lines.size() - 1).getBoxHeight();
		return getBoxHeight();
	}

	@Override
	public boolean anyMatch(ItemPredicate pred) {
		for (TableRow2 line : lines) {
			if (line.anyMatch(pred))
				return true;
		}
		return false;
	}

	/**
	 * Returns whether the paragraph is empty, i.e. does not have any lines added
	 * @return whether the paragraph is empty
	 */
	@Override
	public boolean hasNoContent() {
		return lines.isEmpty();
	}

	/**
	 * Finish the last row to compute its height
	 * @throws OfficeException 
	 */
	public void finishLastLine() throws OfficeException {
		if (!lines.isEmpty()) {
			lines.get(lines.size() - 1).computeHeight();
		}
	}

	public float getPageWidth() {
		return page.getLeftMarginWidth();
	}
	
	public TableRow2 getLastLine() {
		if (hasNoContent())
			return null;
		
		return lines.get(lines.size() - 1);
	}

	@Override
	public List<? extends AbstractBox> getChildren() {
		return lines;
	}

	@Override
	public List<Margins> getSegments() {
		return Collections.emptyList();
	}

	/**
	 * Largest row inner width plus row left, that is the rightmost row edge; 0 when there are no
	 * rows.
	 */
	public float getMaxLineBottom() {
		float left = 0;
		for (TableRow2 row : lines) {
			float edge = row.getInnerWidth() + row.getLeft();
			if (edge > left)
				left = edge;
		}
		return left;
	}

	public void setLayoutInfo(FloatingBox layoutInfo) {
		this.layoutInfo = layoutInfo;
	}

	public float computeFloatOffsetY() {
		if (layoutInfo != null)
			return layoutInfo.getOffsetY();
		return super.getFloatOffsetY();
	}

	@Override
	public float getFloatOffsetY() {
		if (layoutInfo != null)
			return layoutInfo.getOffsetY();
		return super.getFloatOffsetY();
	}

	/**
	 * For each index from from up to to - 1 it resets the bottom borders of that cell and the
	 * right borders of the next one. Example: from 1 to 3 resets bottom of 1, right of 2, bottom
	 * of 2, right of 3. Missing cells are skipped and from >= to does nothing.
	 */
	public void markRange(int row, int from, int to) {
		TableRow2 line = lines.get(row);
		BorderedElement thisCell = line.findCell(from);
		for (int cell = from; cell < to; cell++) {
			if (thisCell != null)
				thisCell.resetBottomBorders();
			thisCell = line.findCell(cell + 1);
			if (thisCell != null)
				thisCell.resetRightBorders();
		}
	}

	@Override
	public float getParentBottom() {
		// Parent's bottom less this block's height, with the last row's offset added back.
		return parent.getParentBottom() - getBoxHeight() + lastRowDescent;
	}

	@Override
	public boolean isNotEmpty() {
		// Unlike hasNoContent, true only when some row reports a split row.
		for (TableRow2 line : lines) {
			if (line.hasSplitRow())
				return true;
		}
		return false;
	}

	public void finishLines() throws OfficeException {
		for (TableRow2 line : lines) {
			line.finishCells();
		}
	}

	/**
	 * True as soon as one row is not a header row; with no rows, or only header rows, the parent's
	 * fitsHeight decides.
	 */
	public boolean hasPendingWrap() {
		for (TableRow2 line : lines) {
			if (!line.isHeaderRow())
				return true;
		}
		return parent.fitsHeight();
	}

	public boolean isWrapped() {
		return style.isUnderlined();
	}
}
