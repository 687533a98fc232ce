/*
 * Holds the six table-look switches read from the two bytes of a tblLook value. The default
 * instance, and any value shorter than two bytes, keeps first and last row and column off and both
 * bandings on.
 */
package com.solvalio.bb.table.model;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblLook;

public class TableLook {
	private boolean firstRow;
	private boolean lastRow;
	private boolean firstColumn;
	private boolean lastColumn;
	private boolean rowBands = true;
	private boolean columnBands = true;
	
	public static final TableLook DEFAULT = new TableLook();
	
	public TableLook(CTTblLook l) {
		byte[] val = l.getVal();
		
		// look flags are bits spread over the two bytes of the value
		if (val != null && val.length > 1) {
			firstRow = (val[1] & 0x20) != 0;
			lastRow = (val[1] & 0x40) != 0;
			firstColumn = (val[1] & 0x80) != 0;
			lastColumn = (val[0] & 0x01) != 0;
			
			// The banding bits work the other way round: a set bit turns banding off.
			rowBands = (val[0] & 0x02) == 0;
			columnBands = (val[0] & 0x04) == 0;
		}
	}
	
	private TableLook() {
		
	}

	public boolean isFirstRow() {
		return firstRow;
	}

	public boolean isLastRow() {
		return lastRow;
	}

	public boolean isFirstColumn() {
		return firstColumn;
	}

	public boolean isLastColumn() {
		return lastColumn;
	}

	public boolean hasRowBands() {
		return rowBands;
	}

	public boolean hasColumnBands() {
		return columnBands;
	}
}
