/*
 * Builds an in-memory worksheet from parsed sheet properties. The constructor sizes the cell grid,
 * row heights, row scale factors and column widths from the row and column records, then parses
 * merged-cell references into rectangular ranges. Default row height, digit width and space width
 * are measured from the workbook's default style font, cached on first use, and reused for sizing.
 * Several overrides read the arrays crosswise: getRowHeight indexes column widths and
 * getColumnWidth indexes row heights, and getBounds relies on that pairing. Lookups outside the
 * loaded data fall back to defaults.
 */
package com.solvalio.kb.model;

import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.Cell;
import com.solvalio.ooxml.Column;
import com.solvalio.ooxml.HeaderFooter;
import com.solvalio.ooxml.LengthSet;
import com.solvalio.ooxml.MergeCell;
import com.solvalio.ooxml.PageSetup;
import com.solvalio.ooxml.ParagraphProperties2;
import com.solvalio.ooxml.ShapeInfo;
import com.solvalio.ooxml.VisibilityFlags;
import com.solvalio.ooxml.drawing3.DrawingResources;
import com.solvalio.ooxml.drawing3.DrawingSource;
import com.solvalio.sheet.CellData;
import com.solvalio.sheet.CellRangeProvider;
import com.solvalio.sheet.CellRef;
import com.solvalio.sheet.ColorResolver;
import com.solvalio.sheet.MarginProvider;
import com.solvalio.sheet.Workbook;
import com.solvalio.sheet.Worksheet;
import com.solvalio.util.LicenseValidator;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class WorksheetModel implements Worksheet {
	private String name = "unnamed";
	private ParagraphProperties2 properties;
	private Workbook context;
	private MergedRanges mergedRanges;
	private DrawingSource view;
	/**
	 * Rows indexed by zero-based row number. Each non-null row array is as long as its highest
	 * column index plus one, with null for absent cells.
	 */
	private CellData[][] cells = null;
	/**
	 * Per-row heights; the length of this array is the row count.
	 */
	private float[] rowHeights = null;
	/**
	 * Per-row factor that starts at 1.0 and rises by 0.75 for each of two row flags, so it is 1.0,
	 * 1.75 or 2.5.
	 */
	private float[] rowScales = null;
	/**
	 * Per-column widths; the length is the widest column count found across all rows.
	 */
	private float[] columnWidths = null;
	/**
	 * Sample text measured for line height, covering upper case, lower case and digits.
	 */
	private static String SAMPLE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	/**
	 * Lazy caches for default row height, widest digit and space width; null means the value has
	 * not been measured yet.
	 */
	private Double defaultRowHeightCache = null;
	private Double digitWidthCache = null;
	private boolean gridlinesHidden;
	private Double spaceWidthCache = null;
	// default column width, in multiples of the widest digit
	private static final float defaultColumnFactor = 9.140625f;
	/**
	 * Added to every explicit row height; zero leaves the heights unchanged.
	 */
	private static final float baseOffset = 0;
	
	/**
	 * Order matters: loadColumnsAndRows needs properties and context already set, and it fills the
	 * arrays that every getter reads.
	 */
	public WorksheetModel(ParagraphProperties2 properties, Workbook context) throws OfficeException {
		this.context = context;
		this.properties = properties;
		loadColumnsAndRows();
		loadMergedRanges();
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public int getRowCount() {
		return rowHeights.length;
	}
	
	@Override
	public int getColumnCount() {
		return columnWidths.length;
	}

	/**
	 * Returns the width of column index. An out-of-range index goes to
	 * LicenseValidator.rethrowIfDev, and if that returns, the default column width is used.
	 */
	@Override
	public float getRowHeight(int index) throws OfficeException {
		if (index >= columnWidths.length || index < 0) {
			LicenseValidator.rethrowIfDev(new IllegalArgumentException(index + " is out of range, there are only " + columnWidths.length + " columns"));
			return defaultColumnWidth();
		}
		return columnWidths[index];
	}
	
	/**
	 * Returns the height of row index. A negative index is reported through rethrowIfDev, and any
	 * index outside the loaded rows gets the measured default height.
	 */
	@Override
	public float getColumnWidth(int index) throws OfficeException {
		if (index < 0) {
			LicenseValidator.rethrowIfDev(new IllegalArgumentException(index + " is out of range, there are only " + rowHeights.length + " rows"));
		}
		if (index >= rowHeights.length || index < 0) {
			return measureRowHeight();
		}
		return rowHeights[index];
	}
	
	/**
	 * A cell outside the sparse grid, or one never loaded, is created as a new CellFormat with the
	 * workbook's default style, so callers never receive null.
	 */
	@Override
	public CellData getCell(int row, int column) throws OfficeException {
		if (cells.length <= row || cells[row] == null || cells[row].length <= column) {
			return new CellFormat(context.getDefaultStyle().getDefaultStyle(), row, column);
		}
		if (cells[row][column] == null) {
			return new CellFormat(context.getDefaultStyle().getDefaultStyle(), row, column);
		}
		return cells[row][column];
	}
	
	/**
	 * Returns the sample text's line height in the default font plus one. With no Font attribute
	 * the cached height is 5.575, giving 6.575.
	 */
	private float measureRowHeight() throws OfficeException {
		if (defaultRowHeightCache == null) {
			Object v = context.getDefaultStyle().getDefaultStyle().getAttributes().get(TextAttribute.FONT);
			if (v instanceof Font) {
				FontRenderContext frc = new FontRenderContext(null, true, true);
				defaultRowHeightCache = (double) ((Font)v).getLineMetrics(SAMPLE_CHARS, frc).getHeight();
			} else {
				defaultRowHeightCache = 5.575;
			}
		}
		return defaultRowHeightCache.floatValue() + 1.0f;
	}
	
	/**
	 * Measures the widest rendered digit from 0 to 9. For example, digits measuring 5.5 and 6.0
	 * give 6.0. The value is 5.575 when the style carries no Font.
	 */
	private float measureDigitWidth() throws OfficeException {
		if (digitWidthCache == null) {
			Object v = context.getDefaultStyle().getDefaultStyle().getAttributes().get(TextAttribute.FONT);
			if (v instanceof Font) {
				FontRenderContext frc = new FontRenderContext(null, true, true);
				Font f = (Font)v;
				double maxWidth = 0;
				for (int i = 0; i <= 9; i++) {
					maxWidth = Math.max((f.getStringBounds(i + "", frc).getWidth()), maxWidth);
				}
				digitWidthCache = maxWidth;
			} else {
				digitWidthCache = 5.575;
			}
		}
		return digitWidthCache.floatValue();
	}
	
	/**
	 * Returns the width of one space in the default font, cached after the first call, or 2.778
	 * when there is no Font attribute.
	 */
	@Override
	public float getMargin() throws OfficeException {
		if (spaceWidthCache == null) {
			Object v = context.getDefaultStyle().getDefaultStyle().getAttributes().get(TextAttribute.FONT);
			if (v instanceof Font) {
				FontRenderContext frc = new FontRenderContext(null, true, true);
				Font f = (Font)v;
				spaceWidthCache = f.getStringBounds(" ", frc).getWidth();
			} else {
				spaceWidthCache = 2.778;
			}
		}
		return spaceWidthCache.floatValue();
	}
	
	/**
	 * For example, a widest digit of 7.0 gives 7.0 × 9.140625 = 63.984375.
	 */
	private float defaultColumnWidth() throws OfficeException {
		return measureDigitWidth() * defaultColumnFactor;
	}
		
	/**
	 * Fills every column with the default width first, then overrides the ranges named by the
	 * column records.
	 */
	private void applyColumnWidths() throws OfficeException {
		float width = defaultColumnWidth();
		for (int i = 0; i < columnWidths.length; i++) {
			columnWidths[i] = width;
		}
		for (Column col : properties.getFills()) {
			// Column records are one-based and inclusive, so min 2 and max 4 map to indexes 1 to
			// 3.
			int s = col.getMin() - 1;
			int e = col.getMax() - 1;
			Double w = col.getWidth();
			if (w != null) {
				// The loop is clamped to the array, so records beyond the loaded columns are
				// ignored. A width of 10 with a digit width of 7 sets 70.
				for (int i = Math.max(s, 0); i < Math.min(e + 1, columnWidths.length); i++) {
					columnWidths[i] = (float) (w * measureDigitWidth());
				}
			}
		}
	}
	
	private void initRowHeights(int count) throws OfficeException {
		rowHeights = new float[count];
		float height = measureRowHeight();
		// A non-null getRotation value replaces the measured default height for every row.
		if (properties.getRotation() != null) {
			height = properties.getRotation() + baseOffset;
		}
		rowScales = new float[count];
		for (int i = 0; i < rowHeights.length; i++) {
			rowHeights[i] = height;
			rowScales[i] = 1.0f;
		}
	}
	
	/**
	 * Makes two passes over the row records. The first finds the highest one-based row number to
	 * size cells and the row arrays, and the second fills them.
	 */
	private void loadColumnsAndRows() throws OfficeException {
		int rows = 0;
		List<ShapeInfo> shapes = properties.getShapes();
		for (ShapeInfo shape : shapes) {
			if (shape.getCount() > rows) {
				rows = shape.getCount();
			}
		}
		cells = new CellData[rows][];
		initRowHeights(rows);
		int columns = 0;
		for (ShapeInfo shape : shapes) {
			// Row numbers are one-based, so a count of zero or less is reported and skipped.
			int index = shape.getCount() - 1;
			if (index < 0) {
				LicenseValidator.rethrowIfDev(new IllegalArgumentException("invalid row index encountered"));
				continue;
			}
			Double height = shape.getWeight();
			if (height != null) {
				rowHeights[index] = height.floatValue() + baseOffset;
			}
			// Each flag adds 0.75 to the row's scale, so a row with both flags set has 2.5.
			if (shape.isEnabled()) {
				rowScales[index] += 0.75f;
			}
			if (shape.isLocked()) {
				rowScales[index] += 0.75f;
			}
			List<Cell> items = shape.getItems();
			int count = 0;
			List<CellData> cells = new ArrayList<CellData>();
			for (Cell cell : items) {
				CellData cellData = new CellValue(cell, context);
				if (cellData.getReference().getStart() < 0) {
					LicenseValidator.rethrowIfDev(new IllegalArgumentException("invalid column index encountered"));
					continue;
				}
				// Tracks the highest column index plus one, so a cell at index 4 makes the row
				// array length 5.
				if (cellData.getReference().getStart() >= count) {
					count = cellData.getReference().getStart() + 1;
				}
				cells.add(cellData);
			}
			columns = Math.max(columns, count);
			// sparse row, indexed by column
			this.cells[index] = new CellData[count];
			// When two cells share a column, the later one in the list wins.
			for (CellData item : cells) {
				this.cells[index][item.getReference().getStart()] = item;
			}
 		}
		// The column count is that of the widest row, so width records past it have no slot.
		columnWidths = new float[columns];
		applyColumnWidths();
	}

	@Override
	public MarginProvider getMergedRanges() {
		LengthSet lengths = properties.getMargins();
		return new PointMargins(lengths);
	}

	@Override
	public PageSetup getPageSetup() {
		return properties.getLayout();
	}
	
	/**
	 * Each reference must split on a colon into exactly two parts, as in A1:C3. Anything else is
	 * reported and skipped.
	 */
	private void loadMergedRanges() {
		List<MergeCell> cells = properties.getEffects();
		mergedRanges = new MergedRanges();
		for (MergeCell cell : cells) {
			String[] range = cell.getRef().split(":");
			if (range.length != 2) {
				LicenseValidator.rethrowIfDev(new IllegalArgumentException("invalid range ref encountered"));
				continue;
			}
			mergedRanges.addRange(new CellRef(range[0]), new CellRef(range[1]));
		}
	}
	
	@Override
	public CellRangeProvider getCellRange(int row, int column) {
		return mergedRanges.findRange(row, column);
	}
	
	/**
	 * True only at the first cell of a merged range. CellRange.getEnd returns the first reference,
	 * whose getEnd and getStart give the row and column in the way contains compares them.
	 */
	@Override
	public boolean isRowHidden(int row, int column) {
		CellRange r = mergedRanges.findRange(row, column);
		if (r != null) {
			CellRef end = r.getEnd();
			if (end.getEnd() == row && end.getStart() == column) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * True for cells of a merged range below its first row. For example, a range over rows 2 to 4
	 * gives true for rows 3 and 4.
	 */
	@Override
	public boolean isColumnHidden(int row, int column) {
		CellRange r = mergedRanges.findRange(row, column);
		if (r != null) {
			int start = r.getEnd().getEnd();
			if (start < row)
				return true;
			return false;
		}
		return false;
	}
	
	@Override
	public boolean isProtected() {
		PageSetup page = properties.getLayout();
		if (page != null && page.getPageOrder() == PageSetup.PageOrder.OverThenDown) 
			return true;
		return false;
	}
	
	@Override
	public boolean isGridVisible() {
		VisibilityFlags flags = properties.getFlags();
		if (flags != null && flags.isRepeating()) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isFrozen() {
		VisibilityFlags flags = properties.getFlags();
		if (flags != null && flags.isFixed()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the default row height measurement, while getDefaultRowSpacing below returns the
	 * default column width.
	 */
	@Override
	public float getDefaultColumnWidth() throws OfficeException {
		return measureRowHeight();
	}

	@Override
	public float getDefaultRowSpacing() throws OfficeException {
		return defaultColumnWidth();
	}
	/**
	 * True wherever no loaded cell exists, including beyond the grid, and false for any loaded
	 * cell.
	 */
	@Override
	public boolean isCellLocked(int row, int column) {
		if (cells.length <= row || cells[row] == null || cells[row].length <= column) {
			return true;
		}
		if (cells[row][column] == null) {
			return true;
		}
		return false;
	}
	/**
	 * Delegates to the loaded cell's isLocked; absent cells report false.
	 */
	@Override
	public boolean isCellHidden(int row, int column) {
		if (cells.length <= row || cells[row] == null || cells[row].length <= column) {
			return false;
		}
		if (cells[row][column] != null) {
			return cells[row][column].isLocked();
		}
		return false;
	}

	/**
	 * The index must lie within the loaded rows, because rowScales is read directly.
	 */
	@Override
	public float getDefaultRowHeight(int index) {
		return rowScales[index];
	}
 
	@Override
	public boolean isPrintable() {
		return properties.isVisible();
	}
 
	@Override
	public DrawingSource getDrawingStyle() {
		return view;
	}
	
	@Override
	public void setDrawingStyle(DrawingSource view) {
		this.view = view;
	}
	
	/**
	 * Keeps ranges in a plain list. findRange returns the first range that contains the cell, so
	 * overlapping ranges resolve by insertion order.
	 */
	private static class MergedRanges {
		List<CellRange> ranges = new ArrayList<>();
		
		public CellRange findRange(int row, int column) {
			for (CellRange range : ranges) {
				if (range.contains(row, column)) {
					return range;
				}
			}
			return null;
		}

		public void addRange(CellRef start, CellRef end) {
			// Rejects a range whose end lies before its start in either row or column. Reversed
			// references such as C3:A1 are reported and not added.
			if (!(start.getStart() <= end.getStart() && start.getEnd() <= end.getEnd())) {
				LicenseValidator.rethrowIfDev(new IllegalArgumentException("cell refs not a valid range"));
				return;
			}
			this.ranges.add(new CellRange(start, end));
		}
	}
	
	private static class CellRange implements CellRangeProvider
	{
		private CellRef start;
		private CellRef end;
		public CellRange(CellRef start, CellRef end) {
			this.start = start;
			this.end = end;
		}
 
		/**
		 * Bounds are inclusive: CellRef getEnd is compared against rows and getStart against
		 * columns, so the corner cells count as inside.
		 */
		public boolean contains(int row, int column) {
			if (start.getEnd() > row) {
				return false;
			}
			if (end.getEnd() < row) {
				return false;
			}
			if (start.getStart() > column) {
				return false;
			}
			if (end.getStart() < column) {
				return false;
			}
			return true;
		}

		/**
		 * Returns the first reference of the range, while getStart returns the second.
		 */
		@Override
		public CellRef getEnd() {
			return start;
		}

		@Override
		public CellRef getStart() {
			return end;
		}
 
	}

	/**
	 * Sums getColumnWidth over rows and getRowHeight over columns, which return row heights and
	 * column widths respectively. End indexes are exclusive. With rows of 15 each, startRow 2 and
	 * endRow 4 give a top of 30 and a height of 30.
	 */
	@Override
	public Rectangle2D getBounds(int startRow, int startColumn, int endRow, int endColumn) throws OfficeException {
		float startTop = 0;
		float startLeft = 0;
		float height = 0;
		float width = 0;
		for (int i = 0; i < startRow; i++) {
			startTop += getColumnWidth(i);
		}
		for (int i = startRow; i < endRow; i++) {
			height += getColumnWidth(i);
		}
		for (int i = 0; i < startColumn; i++) {
			startLeft += getRowHeight(i);
		}
		for (int i = startColumn; i < endColumn; i++) {
			width += getRowHeight(i);
		}
		return new Rectangle2D.Float(startLeft, startTop, width, height);
	}

	/**
	 * Requires setDrawingStyle to have been called with a non-null source.
	 */
	@Override
	public DrawingResources getBorderStyle() {
		return view.asSource();
	}

	/**
	 * Stores the given value as it is, and isSelected returns it.
	 */
	@Override
	public void setVisible(boolean visible) {
		gridlinesHidden = visible;
	}

	@Override
	public boolean isSelected() {
		return gridlinesHidden;
	}

	@Override
	public ColorResolver getFillStyle() {
		return context.getColorResolver();
	}

	@Override
	public Workbook getView() {
		return this.context;
	}

	@Override
	public HeaderFooter getConditionalFormats() {
		return properties.getBackground();
	}

	@Override
	public List<Long> getMergeIds() {
		return properties.getIds();
	}

	/**
	 * Scale percentages from 10 to 400 become factors, so 150 gives 1.5. A missing layout or a
	 * value outside that range gives 1.0.
	 */
	@Override
	public float getSpacing() {
		PageSetup layout = properties.getLayout();
		if (layout == null) {
			return 1.0f;
		}
		int scale = layout.getScale();
		if (scale < 10 || scale > 400) {
			return 1.0f;
		}
		return ((float)scale) / 100.0f;
	}
}
