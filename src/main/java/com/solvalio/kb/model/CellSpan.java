/*
 * Presents a run of columns in one worksheet row as a single layout cell. The span comes from the
 * first and last column. Borders and background color are read from the sheet's cell at the first
 * column, so a merged range takes them from its leftmost cell. Paddings are zero, text direction
 * is -1, vertical alignment and diagonal borders are null, and the cell is never rotated. The
 * other queries go to the worksheet on each call.
 */
package com.solvalio.kb.model;

import com.solvalio.font2.Alignment;
import com.solvalio.layout.ParagraphNode;
import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.layout.CellStyle;
import com.solvalio.office.OfficeException;
import com.solvalio.sheet.CellData;
import com.solvalio.sheet.Worksheet;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

public class CellSpan implements CellStyle {
    private Worksheet sheet;
    private int row;
    private int firstColumn;
    /**
     * Inclusive last column; RowLayout passes the same value as firstColumn for an unmerged cell.
     */
    private int lastColumn;

    public CellSpan(Worksheet sheet, int row, int firstColumn, int lastColumn) {
        this.sheet = sheet;
        this.row = row;
        this.firstColumn = firstColumn;
        this.lastColumn = lastColumn;
    }

    /**
     * Children are always an empty immutable list; no content is supplied through this cell.
     */
    @Override
    public List<? extends ParagraphNode> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public float getCellWidth() throws OfficeException {
        if (firstColumn >= sheet.getColumnCount()) {
            return sheet.getDefaultRowSpacing();
        }
        return sheet.getRowHeight(firstColumn);
    }

    @Override
    public float getLeftPadding() {
        return 0;
    }

    @Override
    public float getRightPadding() {
        return 0;
    }

    @Override
    public float getTopPadding() {
        return 0;
    }

    @Override
    public float getBottomPadding() {
        return 0;
    }

    /**
     * Both ends are inclusive: columns 2 to 4 give a span of 3, and a single column gives 1.
     */
    @Override
    public int getSpan() {
        return lastColumn - firstColumn + 1;
    }

    @Override
    public boolean isMerged() {
        return sheet.isColumnHidden(row, firstColumn);
    }

    @Override
    public boolean isWrapped() {
        return sheet.isRowHidden(row, firstColumn);
    }

    /**
     * Each border getter looks the cell up again. If the sheet has no cell at that position the
     * border is null, and lookup failures surface as OfficeException.
     */
    @Override
    public BorderStyle getCellLeftBorder() throws OfficeException {
        CellData cellInfo = sheet.getCell(row, firstColumn);
        return cellInfo != null ? cellInfo.getLeftBorder() : null;
    }

    @Override
    public BorderStyle getCellRightBorder() throws OfficeException {
        CellData cellInfo = sheet.getCell(row, firstColumn);
        return cellInfo != null ? cellInfo.getRightBorder() : null;
    }

    @Override
    public BorderStyle getCellTopBorder() throws OfficeException {
        CellData cellInfo = sheet.getCell(row, firstColumn);
        return cellInfo != null ? cellInfo.getTopBorder() : null;
    }

    @Override
    public BorderStyle getCellBottomBorder() throws OfficeException {
        CellData cellInfo = sheet.getCell(row, firstColumn);
        return cellInfo != null ? cellInfo.getBottomBorder() : null;
    }

    @Override
    public Alignment.VerticalAlignment getVerticalAlignment() {
        return null;
    }

    @Override
    public int getTextDirection() {
        return -1;
    }

    @Override
    public Color getBackgroundColor() throws OfficeException {
        CellData cellInfo = sheet.getCell(row, firstColumn);
        return cellInfo != null ? cellInfo.getTextColor() : null;
    }

    @Override
    public boolean isRotated() {
        return false;
    }

    @Override
    public BorderStyle getDiagonalBorder() {
        return null;
    }

    @Override
    public BorderStyle getAntiDiagonalBorder() {
        return null;
    }
}
