/*
 * Describes one worksheet row for layout as a line of cells. getChildren walks the columns from
 * the start column up to, but not including, the end column. It turns each merged range into one
 * CellSpan and every other column into a single-column CellSpan. The list is built on the first
 * call and cached. The remaining queries give fixed answers or read row and column sizes from the
 * worksheet.
 */
package com.solvalio.kb.model;

import com.solvalio.bb.layout.CellStyle;
import com.solvalio.bb.layout.LineSpacingStyle;
import com.solvalio.office.OfficeException;
import com.solvalio.sheet.CellRangeProvider;
import com.solvalio.sheet.CellRef;
import com.solvalio.sheet.Worksheet;

import java.util.ArrayList;
import java.util.List;

public class RowLayout implements LineSpacingStyle {
    private int endColumn;
    private Worksheet sheet;
    private int row;
    private int startColumn;
    private List<CellStyle> cells;

    public RowLayout(Worksheet sheet, int row, int startColumn, int endColumn) {
        this.sheet = sheet;
        this.row = row;
        this.startColumn = startColumn;
        this.endColumn = endColumn;
    }

    @Override
    public List<? extends CellStyle> getChildren() {
        // Built once; later calls return the same list even if the sheet has changed since.
        if (cells == null) {
            cells = new ArrayList<CellStyle>();
            int column = startColumn;
            // a merged range becomes one cell spanning up to its end column
            while (column < endColumn) {
                CellRangeProvider info = sheet.getCellRange(row, column);
                if (info != null) {
                    CellRef crs = info.getStart();
                    cells.add(new CellSpan(sheet, row, column, crs.getStart()));
                    column = crs.getStart() + 1;
                }
                else {
                    cells.add(new CellSpan(sheet, row, column, column));
                    column++;
                }
            }
        }
        return cells;
    }

    @Override
    public LineRule getRule() {
        return LineRule.EXACT;
    }

    @Override
    public float getLineValue() throws OfficeException {
        if (sheet.getRowCount() > row) {
            return sheet.getColumnWidth(row) - sheet.getDefaultRowHeight(row);
        }
        return sheet.getDefaultColumnWidth() - 1.0f;
    }

    @Override
    public boolean isAuto() {
        return false;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public boolean isExact() {
        return false;
    }

    @Override
    public boolean isAtLeast() {
        return false;
    }
}
