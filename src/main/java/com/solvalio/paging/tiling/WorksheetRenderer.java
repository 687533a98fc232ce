/*
 * Lays out one worksheet as paged output. The constructor fixes the print area: measureUsedArea
 * raises lastRow and lastColumn from cell contents, drawing extents can only widen the area, and
 * matching print ranges can only narrow it. renderPages and renderInto apply the page setup to
 * pageSize, pick a PageIterator and loop over its pages; the iterator calls back into the
 * PagedSheet methods such as rowCount, columnWidth and buildPage. Each page is then painted onto a
 * new PDF page with its header and footer, or only passed to a GlyphCollector.
 */
package com.solvalio.paging.tiling;

import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.text.node.TextNode;
import com.solvalio.font2.NestedIterator;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.kb.model.PageSize;
import com.solvalio.layout2.BlockVisitor;
import com.solvalio.layout2.CharMapping;
import com.solvalio.layout2.FontSubstituter;
import com.solvalio.layout2.GlyphCollector;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement2;
import com.solvalio.layout2.PageBuffer;
import com.solvalio.office.ExcelConvertOptions;
import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.HeaderFooter;
import com.solvalio.ooxml.HeaderFooterText;
import com.solvalio.ooxml.PageSetup;
import com.solvalio.ooxml.drawing3.DrawingSource;
import com.solvalio.paging.Overlay;
import com.solvalio.paging.PageBlock;
import com.solvalio.pdf.PDFException;
import com.solvalio.sheet.CellData;
import com.solvalio.sheet.CellRangeProvider;
import com.solvalio.sheet.CellRef;
import com.solvalio.sheet.MarginProvider;
import com.solvalio.sheet.Worksheet;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorksheetRenderer extends LayoutBox implements PagedSheet {
	
	private Dimension pageSize = new Dimension(612, 792); // default letter, 8.5x11 inches in points
	private Worksheet sheet;
	/**
	 * Inclusive bounds of the print area. Print ranges can only raise the first values and lower
	 * the last ones; the last values start at -1, so rowCount() and columnCount() are 0 until
	 * measuring raises them.
	 */
	private int firstRow = 0, firstColumn = 0;
	private int lastColumn = -1, lastRow = -1;

	/**
	 * A sheet name, quoted or not, then '!' and one absolute form: whole columns ($A:$C), whole
	 * rows ($1:$5) or a cell block ($B$2:$D$10). A part without its $, or text after the range,
	 * makes the match fail and the range is ignored.
	 */
	private static String rangePatternText = "((('([^']|'')+)')|([^'!]+))!(([$]([a-zA-Z]+):[$]([a-zA-Z]+))|([$]([0-9]+):[$]([0-9]+))|([$]([a-zA-Z]+)[$]([0-9]+):[$]([a-zA-Z]+)[$]([0-9]+)))"; 
	private static Pattern rangePattern = Pattern.compile(rangePatternText);
	
	private enum RangeKind { ColumnsOnly, RowsOnly, Both };
	
	/**
	 * bounds holds first and last index for ColumnsOnly and RowsOnly, and first column, first row,
	 * last column, last row for Both.
	 */
	private class CellRange {
		RangeKind kind;
		int[] bounds;
	}

	/**
	 * @param s the worksheet to measure 
	 * @throws OfficeException 
	 */
	public WorksheetRenderer(Worksheet s) throws OfficeException {
		sheet = s;
		
		// step 1: record all the rows/columns that are actually in use
		measureUsedArea();
		
		// then account for the extent of the drawings
		DrawingSource d = sheet.getDrawingStyle();
		// Extents only widen the area, so it reaches at least the extent's width and height.
		if (d != null) {
			Dimension extents = d.getExtent(s);
			lastColumn = Math.max(lastColumn, extents.width);
			lastRow = Math.max(lastRow, extents.height);
		}
		
		// step 2: look up the print ranges that are specified in the view
		for (String p : s.getView().getPrintRanges()) {
			// Each range raises first bounds and lowers last ones, so several matching ranges
			// intersect; e.g. columns $B:$D then $C:$F leave C to D. Null ranges, from bad text or
			// another sheet, are skipped.
			CellRange range = parseRange(p);
			if (range == null) {
				continue;
			}
			int[] cData = range.bounds;
			switch(range.kind) {
			case ColumnsOnly:
				firstColumn = Math.max(cData[0], firstColumn);
				lastColumn = Math.min(lastColumn, cData[1]);
				break;
			case Both:
				firstColumn = Math.max(cData[0], firstColumn);
				firstRow = Math.max(cData[1], firstRow);
				lastColumn = Math.min(lastColumn, cData[2]);
				lastRow = Math.min(lastRow, cData[3]);
				break;
			case RowsOnly:
				firstRow = Math.max(cData[0], firstRow);
				lastRow = Math.min(lastRow, cData[1]);
				break;
			}
		}
	}

	/**
	 * Scans every cell, skipping locked ones. An unmerged cell may push lastColumn past its own
	 * column by its laid-out width; a merged one uses the merge range's start value. lastRow is
	 * raised for each cell not skipped, even one without data.
	 */
	private void measureUsedArea() throws OfficeException {
		for (int row = 0; row < sheet.getRowCount(); ++row) {
			for (int col = 0; col < sheet.getColumnCount(); ++col) {
				if (sheet.isCellLocked(row, col)) {
					continue;
				}
				CellData cell = sheet.getCell(row, col);
				if (cell != null) {
					CellRef ref = cell.getReference();

					// find out if the cell is part of a merge range; if so, we need to take the range into account
					// rather than just the actual contents of the cell
					CellRangeProvider mergeRange = sheet.getCellRange(ref.getEnd(), ref.getStart());
					if (mergeRange == null) {
						SectionLayout layout = new SectionLayout(cell, sheet);
						layout.buildLayout();
						Rectangle2D bounds = layout.getBounds();

						// iterate through the columns until each laid-out width is covered
						int currentColumn = ref.getStart();
						// Adds the next column while the summed width is short of the text's right
						// edge and isHidden holds for that column; e.g. an edge at 150 over
						// 100-wide columns takes one more.
						float columnTotal = (float) bounds.getMaxX();
						float columnWidth = columnWidth(currentColumn);
						while (columnWidth < columnTotal && isHidden(ref.getEnd(), currentColumn + 1)) {
							++currentColumn;
							columnWidth += columnWidth(currentColumn);
						}
						lastColumn = Math.max(currentColumn, lastColumn);
					} else {
						if (!sheet.isRowHidden(ref.getEnd(), ref.getStart())) {
							continue;
						}
						lastColumn = Math.max(mergeRange.getStart().getStart(), lastColumn);
					}
				}
				
				lastRow = Math.max(lastRow, row);
			}
		}
	}

	private boolean isHidden(int row, int col) {
		return sheet.isCellLocked(row, col);
	}

	/**
	 * An explicit size override beats the sheet's paper-size code, and an unknown code keeps the
	 * current size. An orientation override decides alone; Landscape swaps the width and height of
	 * whatever size was set.
	 */
	private void applyPageSetup(ExcelConvertOptions opt) {
		PageSetup ps = sheet.getPageSetup();
		
		// 1: set the paper size
		Dimension paperSize = opt.getPageSizeOverride();
		if (paperSize != null) {
			pageSize.setSize(paperSize.width, paperSize.height);
		} else if (ps != null) {
			PageSize ps2 = PageSize.fromCode(ps.getPaperSize());
			if (ps2 != null) pageSize.setSize(ps2.getWidth(), ps2.getHeight()); 
		}
		
		// 2: and the orientation
		ExcelConvertOptions.PageOrientation po = opt.getPageOrientationOverride();
		if (po != null) {
			if (po == ExcelConvertOptions.PageOrientation.Landscape) {
				pageSize.setSize(pageSize.getHeight(), pageSize.getWidth());
			}
		} else if (ps != null && ps.getOrientation() == PageSetup.Orientation.Landscape) {
			pageSize.setSize(pageSize.getHeight(), pageSize.getWidth());
		}
	}

	/**
	 * Paints each block onto a new blank PDF page: positions it, selects its header and footer,
	 * visits the header/footer items with a BlockVisitor, substitutes fonts when a mapping is
	 * given, then paints. Throws MaxPageCountReached once doc holds opt.getMaxPageCount() pages,
	 * counting pages added before this call.
	 */
	public void renderPages(ProcessDocument doc, ExcelConvertOptions opt, Map<String, CharMapping> mapping, int w)
			throws PDFException, OfficeException {
		applyPageSetup(opt);
		
		setHeight(pageSize.height);
		setWidth(pageSize.width);
		setAscent(pageSize.width);

		PageBuffer buffer = new PageBuffer(w);
		BlockVisitor bv = new BlockVisitor(buffer);
		int pageCount = 0;
		// Length of the current run of continued pages; a non-continued page resets it to 0.
		int continuedOffset = 0;
		
		// Printable sheets always get one fit-to-page block; others get whatever
		// PageIterator.create picks from the options.
		PageIterator iter = sheet.isPrintable() ? new FitPageIterator(this) : PageIterator.create(this, opt);
		
		MarginProvider margins = sheet.getMergedRanges();
		Dimension subSize = new Dimension(
				Math.round(pageSize.width - margins.getTop() - margins.getBottom()),
				Math.round(pageSize.height - margins.getLeft() - margins.getRight())
		);

		while (iter.hasNext()) {
			if (doc.getPageCount() >= opt.getMaxPageCount()) {
				throw new ExcelConvertOptions.MaxPageCountReached("Max page count limit reached before converting entire worksheet");
			}
			
			PageBlock page = iter.nextPage(subSize, this);
			if (page == null) break;
			
			continuedOffset = page.isContinued() ? continuedOffset + 1 : 0;
						
			float x = margins.getTop();
			float contentWidth = page.getContentWidth();
			// Narrower content is centered only on frozen sheets; e.g. width 500 with content 300
			// shifts x by 100.
			if (contentWidth < subSize.getWidth() && sheet.isFrozen()) {
				x += (subSize.getWidth() - contentWidth) / 2;
			}
			page.setOffsetX(x);
			
			page.setOffsetY(margins.getLeft());

			PdfPage docPage = doc.addBlankPage(pageSize.getWidth(), pageSize.getHeight());
			Graphics2D g2d = docPage.createGraphics();
			// pageCount counts this call's pages from 1 for header selection, while the buffer
			// gets doc.getPageCount(), which includes earlier pages.
			Overlay hf = createHeaderFooter(++pageCount, margins.getHeader(), margins.getFooter(), pageSize);
			
			buffer.setPageNumber(doc.getPageCount());

			page.getItems();

			if (hf != null) {
				for (LayoutBox i : hf.collectItems()) {					
					NestedIterator ni = new NestedIterator(i);
					while (ni.hasNext()) {
						ni.next().accept(bv);
					}
				}
			}
			
			// make sure we substitute any unknown fonts
			if (mapping != null) {
				// Runs before painting, so both page and header/footer items have been substituted
				// when drawn.
				FontSubstituter subber = new FontSubstituter(mapping);
				for (LayoutBox i : page.getItems()) {
					i.accept(subber);
				}
				
				if (hf != null) {
					for (LayoutBox i : hf.collectItems()) {
						i.accept(subber);
					}
				}
			}

			// Painted before the translate, so the header/footer stays in page coordinates while
			// only the block is shifted.
			if (hf != null) {
				hf.paint(g2d);
			}
			
			g2d.translate(page.getOffsetX(), page.getOffsetY());
			page.paint(g2d);
			
			docPage.setClip((Area) null);
		}
		
		// Removes the trailing run of continued pages but keeps one if the run covers all of doc;
		// e.g. 5 pages ending in a run of 2 deletes 3 to 4.
		if (continuedOffset > 0) {
			if (continuedOffset == doc.getPageCount()) continuedOffset--;
			doc.deletePages(doc.getPageCount() - continuedOffset, doc.getPageCount() - 1);
		}
	}

	/**
	 * Null when the text doesn't match as a whole, names another sheet or has no complete range;
	 * columns are tried first, then rows, then the cell block.
	 */
	private CellRange parseRange(String rawRange) {
		Matcher m = rangePattern.matcher(rawRange);
		if (m.matches()) {
			// Group 3 holds a quoted sheet name with only its leading quote and group 5 an unquoted
			// one; doubled quotes inside are not collapsed before comparing.
			String sheetName = m.group(3);
			if (sheetName != null) {
				sheetName = sheetName.substring(1);
			} else {
				sheetName = m.group(5);
			}
			if (sheetName == null || !sheetName.equals(sheet.getName())) {
				// ignore unless for the proper sheet
				return null;
			}
			// Groups 8 and 9 hold column letters, 11 and 12 row numbers, 14 to 17 the block
			// corners.
			String minCol = m.group(8);
			String maxCol = m.group(9);
			if (minCol != null && maxCol != null) {
				return parseColumnRange(minCol, maxCol);
			}
			
			String minRow = m.group(11);
			String maxRow = m.group(12);
			if (minRow != null && maxRow != null) {
				return parseRowRange(minRow, maxRow);
			}
			
			String minAlpha = m.group(14);
			String minNumber = m.group(15);
			String maxAlpha = m.group(16);
			String maxNumber = m.group(17);
			if (minAlpha != null && minNumber != null && maxAlpha != null && maxNumber != null) {
				return parseCellRange(minAlpha, minNumber, maxAlpha, maxNumber);
			}
		}
		return null;
	}

	/**
	 * getStart() values fill the column slots and getEnd() values the row slots, as the
	 * constructor's Both case reads them; corners are not swapped.
	 */
	private CellRange parseCellRange(String minCol, String minRow, String maxCol, String maxRow) {
		CellRef min = new CellRef(minCol + minRow);
		CellRef max = new CellRef(maxCol + maxRow);
		
		CellRange retval = new CellRange();
		retval.kind = RangeKind.Both;
		retval.bounds = new int[] { min.getStart(), min.getEnd(), max.getStart(), max.getEnd() };
		return retval;
	}

	private CellRange parseRowRange(String min, String max) {
		// we can reuse the CellRef logic by create a dummy column name
		CellRef minRef = new CellRef("A" + min);
		CellRef maxRef = new CellRef("A" + max);
		
		CellRange retval = new CellRange();
		retval.kind = RangeKind.RowsOnly;
		retval.bounds = new int[] { minRef.getEnd(), maxRef.getEnd() };
		return retval;
	}

	private CellRange parseColumnRange(String min, String max) {
		// we can reuse the CellRef logic by create a dummy row name
		CellRef minRef = new CellRef(min + "1");
		CellRef maxRef = new CellRef(max + "1");
		
		CellRange retval = new CellRange();
		retval.kind = RangeKind.ColumnsOnly;
		retval.bounds = new int[] { minRef.getStart(), maxRef.getStart() };
		return retval;
	}

	/**
	 * Picks header and footer separately: the first-page text on page 1 when enabled and present,
	 * else the even-page text on even pages when enabled and present, else the default, which may
	 * be null. E.g. page 2 with an even header and only a default footer gets both. Null when the
	 * sheet has no source.
	 */
	private Overlay createHeaderFooter(int pageCount, float top, float bottom, Dimension pageSize) throws OfficeException {
		HeaderFooter hfSource = sheet.getConditionalFormats();
		if (hfSource == null) return null;
		
		boolean firstPage = hfSource.isDifferentFirstPage();
		boolean evenPage = hfSource.isDifferentEvenOdd();
		
		HeaderFooterText top2 = null;
		if (firstPage && pageCount == 1 && hfSource.getFirstPageHeader() != null) {
			top2 = hfSource.getFirstPageHeader();
		} else if (evenPage && ((pageCount % 2) == 0) && hfSource.getEvenPageHeader() != null) {
			top2 = hfSource.getEvenPageHeader();
		} else {
			if (hfSource.getDefaultHeader() != null) top2 = hfSource.getDefaultHeader();
		}
		
		HeaderFooterText bottom2 = null;
		if (firstPage && pageCount == 1 && hfSource.getFirstPageFooter() != null) {
			bottom2 = hfSource.getFirstPageFooter();
		} else if (evenPage && ((pageCount % 2) == 0) && hfSource.getEvenPageFooter() != null) {
			bottom2 = hfSource.getEvenPageFooter();
		} else {
			if (hfSource.getDefaultFooter() != null) bottom2 = hfSource.getDefaultFooter();
		}
		
		return new com.solvalio.kb.model.HeaderFooter(top2, bottom2, sheet, this.pageSize);
	}

	/**
	 * Copies into the existing Dimension instead of keeping the caller's object.
	 */
	public void setPageSize(Dimension pageSize) {
		if (!this.pageSize.equals(pageSize)) this.pageSize.setSize(pageSize);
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
	public List<? extends LayoutElement2> getChildren() {
		return null;
	}

	@Override
	public boolean anyMatch(ItemPredicate predicate) {
		return false;
	}

	public String getSheetName() {
		return sheet.getName();
	}

	@Override
	public Rectangle2D getBounds() {
		return new Rectangle2D.Double(0, 0, Double.MAX_VALUE, Double.MAX_VALUE);
	}

	@Override
	public float columnWidth(int i) throws OfficeException {
		if (i >= sheet.getColumnCount()) return sheet.getDefaultRowSpacing();
		return sheet.getRowHeight(i);
	}

	@Override
	public float rowHeight(int i) throws OfficeException {
		return sheet.getColumnWidth(i);
	}

	/**
	 * Counts through lastRow, so it can exceed the sheet's own row count after drawing extents;
	 * buildPage clamps for that reason.
	 */
	@Override
	public int rowCount() {
		return lastRow + 1;
	}

	@Override
	public int columnCount() {
		return lastColumn + 1;
	}

	/**
	 * Lays out the block from startRow/startColumn up to, not including, rowCursor/columnCursor,
	 * also stopping at the sheet's counts. Skips locked cells, cells with a cell range unless
	 * isRowHidden holds, and cells without values; bounds are adjusted once after all sections.
	 */
	@Override
	public PageBlock buildPage(int startRow, int startColumn, int rowCursor,
			int columnCursor, WorksheetRenderer worksheetRenderer) throws PDFException, OfficeException {
		PageContentBuilder builder = new PageContentBuilder(sheet, startRow, startColumn, rowCursor - startRow, columnCursor - startColumn);
		
		for (int i = startRow; i < rowCursor && i < sheet.getRowCount(); ++i) {
			for (int j = startColumn; j < columnCursor && j < sheet.getColumnCount(); ++j) {
				if (sheet.isCellLocked(i, j)) continue;
				
				// parts of merges don't get layed out unless hidden
				CellRangeProvider cellRange = sheet.getCellRange(i, j);
				if (cellRange != null && !sheet.isRowHidden(i, j)) {
					continue;
				}
				
				CellData cell = sheet.getCell(i, j);
				if (cell != null) {
					if (!cell.getValues().isEmpty()) {
						SectionLayout layout = new SectionLayout(cell, sheet);
						layout.buildLayout();
						builder.addSection(layout);
					}
				}
			}
		}
		
		builder.adjustBounds();
		
		return new SheetPageBlock(sheet, startRow, startColumn, rowCursor, columnCursor, worksheetRenderer, builder);
	}

	@Override
	public boolean usesDownThenOver() {
		return sheet.isProtected();
	}

	/**
	 * Carries one string with a fixed attribute map: no children, setChildren ignores its
	 * argument, left-to-right, no small caps, no vertical offset.
	 */
	public static class StyledText implements TextNode {

		private String text;
		private Map<? extends AttributedCharacterIterator.Attribute, Object> attributes;

		public StyledText(String text, Map<? extends AttributedCharacterIterator.Attribute, Object> attributes) {
			this.text = text;
			this.attributes = attributes;
		}
		
		@Override
		public String getContent() {
			return text;
		}

		@Override
		public Map<? extends AttributedCharacterIterator.Attribute, Object> getProperties() throws OfficeException {
			return attributes;
		}

		@Override
		public TextMarker getColorModel() {
			return null;
		}

		@Override
		public void setChildren(List<? extends NamedMarker> children) {
		}

		@Override
		public List<NamedMarker> getChildren() {
			return Collections.emptyList();
		}

		@Override
		public boolean isRightToLeft() {
			return false;
		}

		@Override
		public boolean isSmallCaps() {
			return false;
		}

		@Override
		public int getVerticalOffset() {
			return 0;
		}
		
	}

	/**
	 * Each isColumnEmpty call walks every row, so this and the other bound methods cost up to rows
	 * times columns checks.
	 */
	@Override
    public int getFirstColumn() {
	    for (int i = 0; i < columnCount(); ++i) {
	    	if (!isColumnEmpty(i)) return i;
	    }
	    // No qualifying column returns the count, and getLastColumn then returns -1, so the
	    // pair forms an empty range.
	    return columnCount();
    }

	/**
	 * A column counts as non-empty once any row reports isCellHidden for it.
	 */
	private boolean isColumnEmpty(int col) {
	    for (int row = 0; row < rowCount(); ++row) {
	    	if (sheet.isCellHidden(row, col)) return false;
	    }
	    return true;
    }

	@Override
    public int getLastColumn() {
	    for (int i = columnCount() - 1; i >= 0; --i) {
	    	if (!isColumnEmpty(i)) return i;
	    }
	    return -1;
    }

	@Override
    public int getFirstRow() {
	    for (int i = 0; i < rowCount(); ++i) {
	    	if (!isRowEmpty(i)) return i;
	    }
	    return rowCount();
    }

	private boolean isRowEmpty(int row) {
	    for (int col = 0; col < columnCount(); ++col) {
	    	if (sheet.isCellHidden(row, col)) return false;
	    }
	    return true;
    }

	@Override
    public int getLastRow() {
	    for (int i = rowCount() - 1; i >= 0; --i) {
	    	if (!isRowEmpty(i)) return i;
	    }
	    return -1;
    }

	/**
	 * GridPageIterator reads these as row indices a page may not run past.
	 */
	@Override
    public List<Long> getPageBreaks() {
	    return sheet.getMergeIds();
    }

	@Override
    public float getScale() {
	    return sheet.getSpacing();
    }
	
	/**
	 * Walks the same pages as renderPages without drawing, sending page and header/footer items to
	 * the GlyphCollector and returning the page count. w is added to the count for the buffer and
	 * the limit check.
	 */
	public int renderInto(GlyphCollector gc, ExcelConvertOptions opt, int w) throws OfficeException, PDFException {
		applyPageSetup(opt);
		
		setHeight(pageSize.height);
		setWidth(pageSize.width);
		setAscent(pageSize.width);

		// Counted with the same pager as the pages themselves (fit to page when isPrintable).
		PageIterator iter = sheet.isPrintable() ? new FitPageIterator(this) : PageIterator.create(this, opt);
		
		MarginProvider margins = sheet.getMergedRanges();
		Dimension subSize = new Dimension(
				Math.round(pageSize.width - margins.getTop() - margins.getBottom()),
				Math.round(pageSize.height - margins.getLeft() - margins.getRight())
		);
		
		PageBuffer buffer = new PageBuffer(w);
		BlockVisitor bv = new BlockVisitor(buffer);
		
		int pages = 0;
		while (iter.hasNext()) {
			// Returns instead of throwing; e.g. w 3 with a limit of 10 allows 7 pages.
			if (pages + w >= opt.getMaxPageCount()) {
				return pages;
			}
			pages++;
			
			PageBlock page = iter.nextPage(subSize, this);
			if (page == null) break;
			
			page.setOffsetX(margins.getTop());
			page.setOffsetY(margins.getLeft());
			
			for (LayoutBox i : page.getItems()) {
				i.accept(gc);
			}
			
			buffer.setPageNumber(pages + w);
			buffer.setPageCount(pages + w);

			Overlay hf = createHeaderFooter(pages, margins.getHeader(), margins.getFooter(), pageSize);

			if (hf != null) {
				for (LayoutBox i : hf.collectItems()) {			
					NestedIterator ni = new NestedIterator(i);
					while (ni.hasNext()) {
						ni.next().accept(bv);
					}
					// After its items are visited by the BlockVisitor, the whole box goes to the
					// GlyphCollector.
					i.accept(gc);
				}
			}
		}
		
		return pages;
	}
}
