/*
 * Presents a shared string table as rows. getRowCell wraps the entry at the given index in a
 * RichTextBuilder together with the style provider, and getRowIndex reports the table's entry
 * count.
 */
package com.solvalio.kb.model;

import com.solvalio.ooxml.ElementGroup;
import com.solvalio.ooxml.SharedStringTable;
import com.solvalio.sheet.CellRenderer;
import com.solvalio.sheet.RowProvider;
import com.solvalio.sheet.StyleProvider;

public class RowSource implements RowProvider {
	private SharedStringTable rows;
	private StyleProvider cellStyles;

	public RowSource(SharedStringTable rows, StyleProvider cellStyles) {
		this.rows = rows;
		this.cellStyles = cellStyles;
	}

	@Override
	public CellRenderer getRowCell(int row) {
		ElementGroup worksheet = rows.getSharedString(row);
		return new RichTextBuilder(worksheet, cellStyles);
	}

	@Override
	public int getRowIndex() {
		return rows.getCount();
	}

}
