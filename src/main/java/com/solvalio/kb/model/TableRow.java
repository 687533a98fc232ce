/*
 * Presents a rectangular range of worksheet rows and columns as a fixed-layout table block
 * rendered by ColumnFlow. Rows are built lazily as one RowLayout per row. Column widths and the
 * total table width are computed together on first request and cached. Every border side is chosen
 * only from the sheet's grid visibility. Start indexes are inclusive and end indexes exclusive.
 */
package com.solvalio.kb.model;

import com.solvalio.bb.layout.BlockStyle;
import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.layout.FrameMetrics;
import com.solvalio.bb.layout.LineSpacingStyle;
import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.measure.FixedWidth;
import com.solvalio.bb.measure.TableWidth;
import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.ib.layout3.ColumnFlow;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.office.OfficeException;
import com.solvalio.sheet.Worksheet;

import java.util.ArrayList;
import java.util.List;

public class TableRow implements BlockStyle {
	private Worksheet source;
	/**
	 * Built on the first getRows call and reused on every later call.
	 */
	private List<LineSpacingStyle> cells;
	private List<Float> columnWidths;
	private int startRow;
	private int endRow;
	private int startColumn;
	private int endColumn;
	/**
	 * Shared by every instance. Each border getter picks between these two only by whether the
	 * source sheet shows its grid.
	 */
	private static final BorderStyle solidLine = new SolidLineStyle();
	private static final BorderStyle doubleLine = new SolidLineStyle(3);
	/**
	 * Set only inside getColumnWidths, together with columnWidths, so the two caches are filled at
	 * the same time.
	 */
	private TableWidth grid;

	public TableRow(Worksheet source, int startRow, int startColumn, int endRow, int endColumn) {
		this.source = source;
		this.startRow = startRow;
		this.endRow = endRow;
		this.startColumn = startColumn;
		this.endColumn = endColumn;
	}

	@Override
	public Flowable createRenderer() {
		return new ColumnFlow(this);
	}

	@Override
	public void replaceLines(List<NamedMarker> namesMarkers) {
	}

	@Override
	public void addLines(List<NamedMarker> levelNumberVector) {
	}

	@Override
	public List<? extends LineSpacingStyle> getRows() {
		if (cells == null) {
			cells = new ArrayList<LineSpacingStyle>();
			// The end row is exclusive, so rows 2 to 5 give three RowLayouts, for rows 2, 3 and 4.
			// An end not above the start gives an empty list.
			for (int row = startRow; row < endRow; ++row) {
				cells.add(new RowLayout(source, row, startColumn, endColumn));
			}
		}
		return cells;
	}

	@Override
	public BorderStyle getOuterLeftBorder() {
		if (source.isGridVisible()) {
			return solidLine;
		} else {
			return doubleLine;
		}
	}

	@Override
	public BorderStyle getOuterRightBorder() {
		if (source.isGridVisible()) {
			return solidLine;
		} else {
			return doubleLine;
		}
	}

	@Override
	public BorderStyle getOuterTopBorder() {
		if (source.isGridVisible()) {
			return solidLine;
		} else {
			return doubleLine;
		}
	}

	@Override
	public BorderStyle getOuterBottomBorder() {
		if (source.isGridVisible()) {
			return solidLine;
		} else {
			return doubleLine;
		}
	}

	@Override
	public BorderStyle getInsideHorizontalBorder() {
		if (source.isGridVisible()) {
			return solidLine;
		} else {
			return doubleLine;
		}
	}

	@Override
	public BorderStyle getInsideVerticalBorder() {
		if (source.isGridVisible()) {
			return solidLine;
		} else {
			return doubleLine;
		}
	}

	@Override
	public List<Float> getColumnWidths() throws OfficeException {
		if (columnWidths == null) {
			float totalWidth = 0;
			columnWidths = new ArrayList<Float>();
			// Columns at or past the sheet's column count fall back to the default value, so a
			// range wider than the sheet still gets one width per column.
			for (int col = startColumn; col < endColumn; ++col) {
				float width = source.getDefaultRowSpacing();
				if (col < source.getColumnCount()) {
					width = source.getRowHeight(col);
				}
				columnWidths.add(width);
				totalWidth += width;
			}
			// points to twips
			grid = new FixedWidth((int)(totalWidth * 20));
		}
		// With widths 50 and 70.5, the total of 120.5 points becomes a FixedWidth of 2410 twips.
		// The int cast drops any fraction of a twip.
		return columnWidths;
	}

	@Override
	public TableWidth getTableWidth() throws OfficeException {
		// The grid is only built as a side effect of getColumnWidths, so that call is made first
		// if it has not run yet.
		if (grid == null) {
			getColumnWidths();
		}
		return grid;
	}

	@Override
	public boolean isFixedLayout() {
		return true;
	}

	@Override
	public boolean isLeftAligned() {
		// Left-aligned: the sheet starts at the left margin; WorksheetRenderer centres it itself.
		return true;
	}

	@Override
	public boolean isRightAligned() {
		return false;
	}

	@Override
	public float getIndent() {
		return 0;
	}

	@Override
	public boolean isFloating() {
		return false;
	}

	@Override
	public FrameMetrics getFrameMetrics() {
		return null;
	}

	@Override
	public boolean isRightToLeft() {
		return false;
	}

	@Override
	public boolean isItalic() {
		return true;
	}
	
	@Override
	public boolean isUnderlined() {
		return false;
	}
	
	@Override
	public DocumentContext getDocumentContext() {
		return null;
	}

}
