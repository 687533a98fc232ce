/*
 * Builds a grid of resolved border styles, one slot per row and column of a table, and answers
 * border queries from it. The constructor walks every CellSpan of every RowGroup in list order.
 * Each span writes its top and bottom edges along its columns, then its left and right edges down
 * its rows. An edge uses the cell's own style, may borrow the facing border of an already filled
 * neighbour when styleSource.isItalic() is true, and otherwise falls back to an outer or inside
 * border of styleSource. The getters read one side of a shared edge and fall back to the other
 * side.
 */
package com.solvalio.ib.border;

import com.solvalio.bb.layout.BlockStyle;
import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.layout.CellStyle;
import com.solvalio.office.OfficeException;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the borders of every table cell. A cell without a usable border of its own
 * may take the one of its neighbour, and otherwise falls back to the table style.
 */
public class CellBorderGrid {
	/**
	 * Indexed [row][column]. A slot stays null until some span's edge touches it, and each
	 * CellBorders field stays null until a border is stored for that side.
	 */
	private CellBorders[][] cells;
	/**
	 * Table-level style that supplies the fallback outer and inside borders and the isItalic flag
	 * that turns on neighbour borrowing.
	 */
	private BlockStyle styleSource;

	private CellBorderGrid(int rowCount, int columnCount) {
		cells = new CellBorders[rowCount][columnCount];
	}
	
	private CellBorderGrid(BlockStyle styleSource, int rowCount, int columnCount) {
		this(rowCount, columnCount);
		this.styleSource = styleSource;
	}
	
	public CellBorderGrid(List<RowGroup> rows, BlockStyle styleSrc, int rc, int cc) throws OfficeException {
		this(styleSrc, rc, cc);

		for (RowGroup rg : rows) {
			for (CellSpan sp : rg.getLines()) {
				addSpan(sp);
			}
		}
	}
	
	/**
	 * The value of getStartColumn is used as the span's first row. Example: start 2, row span 3,
	 * columns 1..2 gives top edges at (2,1) and (2,2), bottom edges at (4,1) and (4,2), left edges
	 * in column 1 and right edges in column 2 for rows 2..4. Borrowing only sees slots filled by
	 * earlier spans, so span order can change the result.
	 */
	private void addSpan(CellSpan sp) throws OfficeException {
		int r1 = sp.getStartColumn();
		int rs = sp.getRowSpan();
		int c1 = sp.getFirstColumn();
		int c2 = sp.getLastColumn();
		
		for (int c = c1; c <= c2; c++) {
			applyTopEdge(r1, c, sp.getCellSpec());
			applyBottomEdge(r1 + rs - 1, c, sp.getCellSpec());
		}
		
		for (int r = r1; r <= r1 + rs - 1; r++) {
			applyLeftEdge(r, c1, sp.getCellSpec());			
			applyRightEdge(r, c2, sp.getCellSpec());
		}
	}

	/**
	 * Resolution runs in three steps: the cell's own right border; if that is null or double, the
	 * next column's stored left border when it is set and not double and borrowing is on; then the
	 * table fallback. A border is stored only if it is non-null and isDouble and isVisible are
	 * both false; otherwise the slot keeps its earlier value.
	 */
	private void applyRightEdge(int r, int c, CellStyle style) throws OfficeException {
		CellBorders mainCell = cells[r][c];
		if (mainCell == null) {
			mainCell = cells[r][c] = new CellBorders();
		}
		
		BorderStyle bs = style.getCellRightBorder();
		
		if ((bs == null || bs.isDouble()) && (c  < cells[r].length - 1) && styleSource.isItalic() ) {
			CellBorders nextCell = cells[r][c + 1];
			if (nextCell != null && nextCell.leftBorder != null && !nextCell.leftBorder.isDouble()) {
				bs = nextCell.leftBorder;
			}
		}
		
		if ((bs == null || bs.isDouble()) && (bs == null || bs.isDouble())) {
			// The last column takes the outer right border, any other column the inside vertical border.
			bs = (c == cells[r].length - 1) ? styleSource.getOuterRightBorder() : styleSource.getInsideVerticalBorder();
		}
		
		if (bs == null || bs.isDouble() || bs.isVisible()) {
			return;
		}
		
		mainCell.rightBorder = bs;
	}
	
	/**
	 * Mirrors applyRightEdge for the left side and borrows the previous column's right border.
	 */
	private void applyLeftEdge(int r, int c, CellStyle style) throws OfficeException {
		CellBorders mainCell = cells[r][c];
		if (mainCell == null) {
			mainCell = cells[r][c] = new CellBorders();
		}
		
		BorderStyle bs = style.getCellLeftBorder();
		
		if ((bs == null || bs.isDouble()) && (c  > 0) && styleSource.isItalic()) {
			CellBorders prevCell = cells[r][c - 1];
			if (prevCell != null && prevCell.rightBorder != null && !prevCell.rightBorder.isDouble()) {
				bs = prevCell.rightBorder;
			}
		}
		
		if ((bs == null || bs.isDouble()) && (bs == null || bs.isDouble())) {
			// Column 0 takes the outer left border, other columns the inside vertical border.
			bs = (c == 0) ? styleSource.getOuterLeftBorder() : styleSource.getInsideVerticalBorder();
		}
		
		if (bs == null || bs.isDouble() || bs.isVisible()) {
			return;
		}
		
		mainCell.leftBorder = bs;
	}
	
	/**
	 * Same three steps for the bottom side. It borrows the next row's top border, and only the
	 * last grid row falls back to the outer bottom border.
	 */
	private void applyBottomEdge(int r, int c, CellStyle style) throws OfficeException {
		CellBorders mainCell = cells[r][c];
		if (mainCell == null) {
			mainCell = cells[r][c] = new CellBorders();
		}
		
		BorderStyle bs = style.getCellBottomBorder();
				
		if ((bs == null || bs.isDouble()) && (r  < cells.length - 1) && styleSource.isItalic() ) {
			CellBorders nextCell = cells[r + 1][c];
			if (nextCell != null && nextCell.topBorder != null && !nextCell.topBorder.isDouble()) {
				bs = nextCell.topBorder;
			}
		}
		
		if ((bs == null || bs.isDouble()) && (bs == null || bs.isDouble())) {
			// The last row takes the outer bottom border, other rows the inside horizontal border.
			bs = (r == cells.length - 1) ? styleSource.getOuterBottomBorder() : styleSource.getInsideHorizontalBorder();
		}
		
		if (bs == null || bs.isDouble() || bs.isVisible()) {
			return;
		}
		
		mainCell.bottomBorder = bs;
	}
	
	/**
	 * Same three steps for the top side, borrowing the previous row's bottom border.
	 */
	private void applyTopEdge(int r, int c, CellStyle style) throws OfficeException {
		CellBorders mainCell = cells[r][c];
		if (mainCell == null) {
			mainCell = cells[r][c] = new CellBorders();
		}
		
		BorderStyle bs = style.getCellTopBorder();
		if ((bs == null || bs.isDouble()) && (r  > 0) && styleSource.isItalic()) {
			CellBorders prevCell = cells[r - 1][c];
			if (prevCell != null && prevCell.bottomBorder != null && !prevCell.bottomBorder.isDouble()) {
				bs = prevCell.bottomBorder;
			}
		}
		
		if ((bs == null || bs.isDouble()) && (bs == null || bs.isDouble())) {
			// Row 0 takes the outer top border, other rows the inside horizontal border.
			bs = (r == 0) ? styleSource.getOuterTopBorder() : styleSource.getInsideHorizontalBorder();
		}
		
		if (bs == null || bs.isDouble() || bs.isVisible()) {
			return;
		}
		
		mainCell.topBorder = bs;
	}
	
	/**
	 * Returns one entry per column from c1 to c2 (c1 = 1, c2 = 3 gives three). Each entry is the
	 * cell's top border, else the bottom border of the cell above, else null. Row 0 has no cell
	 * above.
	 */
	public List<BorderStyle> getTopBorders(int r, int c1, int c2) {
		List<BorderStyle> ret = new ArrayList<BorderStyle>(c2 - c1 + 1);
		
		for (int c = c1; c <= c2; c++) {
			CellBorders cb = cells[r][c];
			if (cb != null && cb.topBorder != null) {
				ret.add(cb.topBorder);
			} else if (r > 0) {
				cb = cells[r - 1][c];
				if (cb != null && cb.bottomBorder != null) {
					ret.add(cb.bottomBorder);
				} else {
					ret.add(null);
				}
			} else {
				ret.add(null);
			}
		}
		
		return ret;
	}

	/**
	 * Column-wise counterpart of getTopBorders: the cell's left border, else the right border of
	 * the cell to its left, else null.
	 */
	public List<BorderStyle> getLeftBorders(int c, int r1, int r2) {
		List<BorderStyle> ret = new ArrayList<BorderStyle>(r2 - r1 + 1);
		
		for (int r = r1; r <= r2; r++) {
			CellBorders cb = cells[r][c];
			if (cb != null && cb.leftBorder != null) {
				ret.add(cb.leftBorder);
			} else if (c > 0) {
				cb = cells[r][c - 1];
				if (cb != null && cb.rightBorder != null) {
					ret.add(cb.rightBorder);
				} else {
					ret.add(null);
				}
			} else {
				ret.add(null);
			}
		}
		
		return ret;
	}
	
	/**
	 * Above the last row, the shared edge is answered from the next row's top side, so a stored
	 * bottom border counts only where that top is unset. The last row reads its own bottom
	 * borders.
	 */
	public List<BorderStyle> getBottomBorders(int r, int c1, int c2) {
		if (r < cells.length - 1) {
			return getTopBorders(r + 1, c1, c2);
		}

		List<BorderStyle> ret = new ArrayList<BorderStyle>(c2 - c1 + 1);
		
		for (int c = c1; c <= c2; c++) {
			CellBorders cb = cells[r][c];
			if (cb != null && cb.bottomBorder != null) {
				ret.add(cb.bottomBorder);
			} else {
				ret.add(null);
			}
		}
		
		return ret;
	}

	/**
	 * The column count comes from row r1 alone. An inner column defers to the next column's left
	 * borders; the last column reads its own right borders.
	 */
	public List<BorderStyle> getRightBorders(int c, int r1, int r2) {
		if (c < cells[r1].length - 1) {
			return getLeftBorders(c + 1, r1, r2);
		}

		List<BorderStyle> ret = new ArrayList<BorderStyle>(r2 - r1 + 1);
		
		for (int r = r1; r <= r2; r++) {
			CellBorders cb = cells[r][c];
			if (cb != null && cb.rightBorder != null) {
				ret.add(cb.rightBorder);
			} else {
				ret.add(null);
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns the largest thickness among the top borders under all the spans that are non-null
	 * and report false for both isDouble and isVisible. Returns 0 when none qualify.
	 */
	public float maxTopWidth(int row, List<CellSpan> lines) {
		float width = 0;
		for (CellSpan cl : lines) {
			for (BorderStyle bs : getTopBorders(row, cl.getFirstColumn(), cl.getLastColumn())) {
				if (bs != null && !bs.isDouble() && !bs.isVisible() && bs.getThickness() > width) {
					width = bs.getThickness();
				}
			}
		}
		
		return width;
	}

	/**
	 * Same as maxTopWidth, but over each span's bottom borders.
	 */
	public float maxBottomWidth(int row, List<CellSpan> lines) {
		float width = 0;
		for (CellSpan cl : lines) {
			for (BorderStyle bs : getBottomBorders(row, cl.getFirstColumn(), cl.getLastColumn())) {
				if (bs != null && !bs.isDouble() && !bs.isVisible() && bs.getThickness() > width) {
					width = bs.getThickness();
				}
			}
		}
		
		return width;
	}
	
	/**
	 * Adds the left borders of each span in order, then appends the right borders of the last
	 * span. Two spans give three lists; no spans give one list holding null. Each span's rows
	 * again start at the getStartColumn value.
	 */
	public ArrayList<List<BorderStyle>> getBorderLists(int row, List<CellSpan> activeLines) {
		ArrayList<List<BorderStyle>> ret = new ArrayList<List<BorderStyle>>();
		List<BorderStyle> last = null;
		
		for (CellSpan cl : activeLines) {
			int c1 = cl.getFirstColumn();
			int c2 = cl.getLastColumn();
			int rs = cl.getRowSpan();
			int r1 = cl.getStartColumn();
			
			ret.add(getLeftBorders(c1, r1, r1 + rs - 1));
			
			last = getRightBorders(c2, r1, r1 + rs - 1);
		}
	
		ret.add(last);
		return ret;
	}
	
	public int getRowCount() {
		return cells.length;
	}
	
	public int getColumnCount(int r) {
		return cells[r].length;
	}
	
	/**
	 * Looks at row r-1: the left border of cell c, or, when that is null and c > 0, the right
	 * border of cell c-1. Past the last column it reads only cell c-1's right border. Row 0 gives
	 * null.
	 */
	public BorderStyle getHorizontalBorder(int r, int c) {
		if (r == 0) {
			return null;
		}
		
		if (c < cells[r - 1].length) {
			BorderStyle left = cells[r - 1][c] != null ? cells[r - 1][c].leftBorder : null;
			if (left == null && c > 0) {
				return cells[r - 1][c - 1] != null ? cells[r - 1][c - 1].rightBorder : null;
			} else {
				return left;
			}
		} else {
			return cells[r - 1][c - 1] != null ? cells[r - 1][c - 1].rightBorder : null;
		}
	}
	
	/**
	 * Same lookup as getHorizontalBorder, but within row r itself. One row past the last row gives
	 * null.
	 */
	public BorderStyle getVerticalBorder(int r, int c) {
		if (r == cells.length) {
			return null;
		}
		
		if (c < cells[r].length) {
			BorderStyle left = cells[r][c] != null ? cells[r][c].leftBorder : null;
			if (left == null && c > 0) {
				return cells[r][c - 1] != null ? cells[r][c - 1].rightBorder : null;
			} else {
				return left;
			}
		} else {
			return cells[r][c - 1] != null ? cells[r][c - 1].rightBorder : null;
		}
	}
	
	/**
	 * Returns the top border of cell (r, c-1). When r is one past the last row, it returns the
	 * bottom border of cell (r-1, c-1). Column 0 gives null.
	 */
	public BorderStyle getColumnBorder(int r, int c) {
		if (c == 0) {
			return null;
		}
		
		if (r < cells.length) {
			return cells[r][c - 1] != null ? cells[r][c - 1].topBorder : null;
		} else {
			return cells[r - 1][c -1] != null ? cells[r - 1][c - 1].bottomBorder : null;
		}
	}
	
	/**
	 * Returns the top border of cell (r, c), or the bottom border of row r-1 when r is one past
	 * the last row. A c equal to the row width gives null.
	 */
	public BorderStyle getRowBorder(int r, int c) {
		if (r < cells.length) {
			if (c == cells[r].length) {
				return null;
			}
			
			return cells[r][c] != null ? cells[r][c].topBorder : null;
		} else {
			if (c == cells[r - 1].length) {
				return null;
			}
			
			return cells[r - 1][c] != null ? cells[r - 1][c].bottomBorder : null;
		}
	}
	
	/**
	 * Holds the four resolved sides of one grid slot; the apply methods write these fields
	 * directly.
	 */
	public static class CellBorders {
		public BorderStyle rightBorder;
		public BorderStyle topBorder;
		public BorderStyle leftBorder;
		public BorderStyle bottomBorder;
	}
}
