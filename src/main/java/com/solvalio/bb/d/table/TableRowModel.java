/*
 * Wraps one POI table row and answers line-spacing queries from the row height. For each cell it
 * builds a TableCellModel, using the span at the same index of the spans list, so that list must
 * hold at least as many entries as the row has cells.
 */
package com.solvalio.bb.d.table;

import com.solvalio.bb.layout.CellStyle;
import com.solvalio.bb.layout.LineSpacingStyle;
import com.solvalio.bb.word.WordDocument2;
import com.solvalio.office.OfficeException;
import org.apache.poi.hwpf.usermodel.TableCell;
import org.apache.poi.hwpf.usermodel.TableRow;

import java.util.ArrayList;
import java.util.List;

public class TableRowModel implements LineSpacingStyle {
	private List<TableCellModel> cells = new ArrayList<TableCellModel>();
	private TableRow row;
	
	public TableRowModel(TableRow row, int nestLevel, WordDocument2 document, List<Integer> spans) throws OfficeException {
		this.row = row;
		int cellCount = row.numCells();
		for (int i = 0; i < cellCount; i++) {
			TableCell cell = row.getCell(i);
			int span = spans.get(i);
			cells.add(new TableCellModel(cell, nestLevel, document, span));
		}
	}
	
	@Override
	public List<? extends CellStyle> getChildren() {
		return cells;
	}

	@Override
	public LineRule getRule() {
		// The sign of the stored height picks the rule: 0 is automatic, a negative value is exact
		// and a positive value is a minimum.
		if (row.getRowHeight() == 0) {
			return LineRule.AUTO;
		} else if (row.getRowHeight() < 0) {
			return LineRule.EXACT;
		}
		return LineRule.AT_LEAST;
	}

	/**
	 * Takes the absolute value, so an exact height of -360 yields 18.0, the same as 360.
	 */
	@Override
	public float getLineValue() {
		// row height is stored in twips
		return Math.abs(row.getRowHeight()) / 20.0f;
	}

	@Override
	public boolean isAuto() {
		return row.cantSplit();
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
		return row.isTableHeader();
	}
}
