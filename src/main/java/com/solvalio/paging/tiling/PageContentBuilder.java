package com.solvalio.paging.tiling;

import com.solvalio.ib.layout.Paragraph2;
import com.solvalio.ib.layout2.AlignedBox;
import com.solvalio.layout2.TranslatedBlock;
import com.solvalio.layout2.BlankElement;
import com.solvalio.layout2.Column;
import com.solvalio.layout2.ColumnLayout;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutElement2;
import com.solvalio.layout2.LayoutException;
import com.solvalio.layout2.Page;
import com.solvalio.layout2.RowBox;
import com.solvalio.ib.border.BorderedElement;
import com.solvalio.ib.border.TableRow2;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.document.layout.Spacer;
import com.solvalio.ib.layout.TextLine;
import com.solvalio.ib.layout2.AttachmentBox;
import com.solvalio.ib.layout2.CheckboxElement;
import com.solvalio.ib.layout2.IntegerBox;
import com.solvalio.ib.layout2.PageNumberField;
import com.solvalio.ib.layout2.StackBox;
import com.solvalio.ib.layout2.TabLeader;
import com.solvalio.ib.layout2.TextItem;
import com.solvalio.ib.layout2.TextLayoutElement;
import com.solvalio.ib.layout2.TextLineBox;
import com.solvalio.ib.layout2.WrappedIntegerBox;
import com.solvalio.ib.layout3.MarkerFlow;
import com.solvalio.ib.layout4.Line;
import com.solvalio.ib.layout4.Section2;
import com.solvalio.ib.layout4.Segment2;
import com.solvalio.office.OfficeException;
import com.solvalio.sheet.CellRangeProvider;
import com.solvalio.sheet.CellRef;
import com.solvalio.sheet.Worksheet;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Collects the section layouts met while visiting a page's table, records which grid cells each
 * covers, and paints them at their cell positions. Only addSection and visitParagraph2 do
 * work; every other visit method is a no-op.
 */
public class PageContentBuilder implements ContentVisitor {
	private int firstRow, firstCol;
	private Worksheet sheet;
	/**
	 * cells[r][c] holds the layout covering sheet cell (firstRow + r, firstCol + c), or null; a
	 * spanning range puts the same layout in every slot it covers.
	 */
	private SectionLayout[][] cells;
	/**
	 * Layouts are kept in visit order, and each appears once even when it fills several slots, so
	 * it is painted and returned once.
	 */
	private List<SectionLayout> items = new ArrayList<SectionLayout>();
	
	/**
	 * starts at the given row and column and builds a grid of sub-page- blocks.
	 * @param firstRow - the first row in the repeating grid
	 * @param firstCol - the first column in the repeating grid
	 * @param rows - the number of rows in the grid
	 * @param cols - the number of columns in the grid
	 */
	public PageContentBuilder(Worksheet s, int firstRow, int firstCol, int rows, int cols) {
		this.firstRow = firstRow;
		this.firstCol = firstCol;
		// lastColumn reads cells[0], so rows must be at least 1.
		cells = new SectionLayout[rows][cols];
		this.sheet = s;
	}

	/**
	 * Marks every slot from the layout's start cell to the end of the range found at that cell. As
	 * coded, range.getEnd() serves as the row and range.getStart() as the column.
	 */
	public void addSection(SectionLayout w)  {
		CellRef range = w.getSection().getReference();

		int startRow = range.getEnd();
		int startCol = range.getStart();
		int endRow = startRow;
		int endCol = startCol;

		// With no range at this cell, the layout covers only its own cell.
		CellRangeProvider cr = sheet.getCellRange(range.getEnd(), range.getStart());
		if (cr != null) {
			endRow = cr.getStart().getEnd();
			endCol = cr.getStart().getStart();
		}

		for (int row = startRow; row <= endRow; row++) {
			for (int col = startCol; col <= endCol; col++) {
				int rowIx = row - firstRow;
				int colIx = col - firstCol;
				// Slots past the bottom or right edge are dropped, so a range running off the page
				// still registers its visible part. Lower bounds are not checked, so only cells at
				// or after firstRow and firstCol may be registered.
				if (rowIx < cells.length && colIx < cells[rowIx].length) {
					cells[rowIx][colIx] = w;
				}
			}
		}
		// Added even when no slot fell inside the grid.
		items.add(w);
	}

	private Iterator<SectionLayout> iterator() {
		return items.iterator();
	}

	/**
	 * extend the clip for any cells with no content, to expand the clip if the border is missing between cells.
	 * 
	 */
	public void adjustBounds() throws OfficeException {
		Iterator<SectionLayout> i = iterator();
		while (i.hasNext()) {
			SectionLayout p = i.next();
			// Layouts with content keep their bounds; only empty ones are widened into free
			// neighbouring cells.
			if (p.hasContent()) continue;
			Rectangle2D bounds = p.getBounds();
			CellRef range = p.getSection().getReference();

			int minCol = range.getStart();
			int maxCol = range.getStart();
			float minX = (float)bounds.getMinX(); float x = 0;
			// Walks left while the bounds start before x and the previous column is in the grid
			// and free in this row. With minX -30 and 20-wide columns: x becomes -20, then -40,
			// then stops, absorbing two columns.
			while (x > minX && minCol > firstCol && isFree(range.getEnd(), minCol -1)) {
				minCol -= 1;
				x -= columnWidth(minCol);
			}

			float maxX = (float) bounds.getMaxX();
			float right = columnWidth(maxCol);
			// Same to the right: with maxX 50 and 20-wide columns, right goes 20, 40, 60 and stops
			// after two more columns.
			while (maxCol < lastColumn() && right < maxX && isFree(range.getEnd(), maxCol + 1)) {
				maxCol += 1;
				right += columnWidth(maxCol);
			}

			// The clip spans the absorbed columns and is one unit taller than the bounds; setRange
			// records the widened span.
			p.setClip(new Rectangle2D.Float(x, (float)bounds.getY(), right - x, (float)bounds.getHeight() + 1.0f));
			p.setRange(minCol, maxCol);
		}
	}

	/**
	 * get the last column in the grid
	 * @return the last column
	 */
	private int lastColumn() {
		// Assumes the grid has at least one row.
		return firstCol + cells[0].length - 1;
	}

	/**
	 * get the width of a single column
	 * @throws OfficeException 
	 */
	private float columnWidth(int column) throws OfficeException {
		// Columns beyond the sheet's column count use the sheet's default value.
		if (column < sheet.getColumnCount()) {
			return sheet.getRowHeight(column);
		} else {
			return sheet.getDefaultRowSpacing();
		}
	}

	/**
	 * check whether a cell is empty so that we can expand a range
	 */
	private boolean isFree(int row, int column) {
		int rowIx = row - firstRow;
		// Anything below or right of the grid counts as free, so only firstCol and lastColumn
		// limit expansion.
		if (rowIx >= cells.length) return true;

		int colIx = column - firstCol;
		if (colIx >= cells[rowIx].length) return true;

		if (cells[rowIx][colIx] == null) return true;
		return false;
	}

	/**
	 * get the x coordinate for the given column
	 * @throws OfficeException 
	 */
	private float rowOffset(int index) throws OfficeException {
		// Sums from firstCol, so the first grid column sits at 0; any index at or before firstCol
		// gives 0.
		float x = 0;
		for (int col = firstCol; col < index; col++) {
			x += sheet.getRowHeight(col);
		}
		return x;
	}

	/**
	 * get the y coordinate for the given row
	 * @throws OfficeException 
	 */
	private float columnOffset(int index) throws OfficeException {
		// Sums from firstRow, so the first grid row sits at 0.
		float y = 0;
		for (int row = firstRow; row < index; row++) {
			y += sheet.getColumnWidth(row);
		}
		return y;
	}

	/**
	 * pass the paragraph to every cell layout, together with the first row and column of the grid.
	 */
	public void drawAll(com.solvalio.ib.layout4.Paragraph2 p) {
		Iterator<SectionLayout> i = iterator();
		while (i.hasNext()) {
			SectionLayout layout = i.next();

			// Each layout gets the grid origin so it can place itself relative to the page's first
			// cell.
			layout.drawRange(p, firstRow, firstCol);
		}
	}

	/**
	 * paint the cells, each translated to its position in the grid
	 * @throws LayoutException 
	 * @throws OfficeException 
	 */
	public void paint(Graphics2D g) throws LayoutException, OfficeException {
		Iterator<SectionLayout> i = iterator();
		while (i.hasNext()) {
			SectionLayout layout = i.next();

			CellRef range = layout.getSection().getReference();
			// The translation is undone after each layout so offsets never accumulate; an
			// exception from layout.paint leaves g translated.
			float x = rowOffset(range.getStart());
			float y = columnOffset(range.getEnd());
			g.translate(x, y);

			layout.paint(g);

			g.translate(-x, -y);
		}
	}

	/**
	 * SheetPageBlock passes this visitor to table.accept.
	 */
	public ContentVisitor asLayout() {
		return this;
	}

	@Override
	public void visitLayoutElement(LayoutElement2 b) {
	}

	@Override
	public void visitBlankElement(BlankElement b) {
	}

	@Override
	public void visitMarkerFlow(MarkerFlow m) {
	}

	@Override
	public void visitBorderedElement(BorderedElement e) {
	}

	@Override
	public void visitSpacer(Spacer spacer) {
	}

	@Override
	public void visitFontRunItem(CheckboxElement cb) {
	}

	@Override
	public void visitColumnLayout(ColumnLayout layout) {
	}

	@Override
	public void visitFontRun(LayoutElement font) {
	}

	@Override
	public void visitSection(Column c) {
	}

	@Override
	public void visitInlineBox(AlignedBox r) {
	}

	@Override
	public void visitParagraph(Paragraph2 p) {
	}

	@Override
	public void visitShapeRun(IntegerBox box) {
	}

	@Override
	public void visitPage(Page page) {
	}

	@Override
	public void visitAnnotationRun(WrappedIntegerBox block) {
	}

	@Override
	public void visitTextBlock(PageNumberField pn) {
	}

	@Override
	public void visitLine(Line line) {
	}

	@Override
	public void visitSection2(Section2 section) {
	}

	@Override
	public void visitSegment(Segment2 segment) {
	}

	@Override
	public void visitTextLine(TextLine t) {
	}

	@Override
	public void visitTranslatedBlock(TranslatedBlock bar) {
	}

	@Override
	public void visitTableRow(TableRow2 tableRow) {
	}

	@Override
	public void visitDocument(RowBox rowBox) {
	}

	@Override
	public void visitLayoutSettings(LayoutSettings layoutSettings) {
	}

	@Override
	public void visitTextRun(TextLayoutElement t)
			throws OfficeException {
	}

	@Override
	public void visitPathRun(TabLeader pathRun) {
	}

	@Override
	public void visitParagraph(com.solvalio.ib.layout4.Paragraph2 p) {
		// Only layouts registered before this paragraph is visited receive it.
		drawAll(p);
	}

	@Override
	public void visitClipRun(TextItem clipRun) {
	}

	@Override
	public void visitLinkRun(StackBox linkRun) {
	}

	@Override
	public void visitGraphicRun(TextLineBox g) {
	}

	@Override
	public void visitImageRun(AttachmentBox imageRun) {
	}

	
	public List<LayoutBox> getPageBlocks() {
		// A new list is built on each call.
		List<LayoutBox> items = new ArrayList<LayoutBox>();
		Iterator<SectionLayout> i = iterator();
		while (i.hasNext()) {
			SectionLayout layout = i.next();
			items.add(layout.getBlock());
		}
		return items;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}
}
