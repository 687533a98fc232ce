/*
 * Presents an xlsx4j cell as the program's Cell type, passing value, reference and style index
 * straight through and translating the stored cell type into the CellType enum.
 */
package com.solvalio.ooxml.adapters;

import org.xlsx4j.sml.STCellType;
import com.solvalio.ooxml.Cell;
import com.solvalio.util.LicenseValidator;

public class CellAdapter implements Cell {

	private org.xlsx4j.sml.Cell cell;
	
	public CellAdapter (org.xlsx4j.sml.Cell cell) {
		this.cell = cell;
	}

	@Override
	public String getValue() {
		return cell.getV();
	}

	@Override
	public CellType getType() {
		// A missing type attribute is reported to LicenseValidator.rethrowIfDev and, if that
		// returns, treated as an inline string, the same result the default branch gives for any
		// unlisted type.
		STCellType tmp = cell.getT();
		if (tmp == null) {
			LicenseValidator.rethrowIfDev(new RuntimeException("cell type is null: is this a problem?"));
			return CellType.InlineStr; // we could assume this?
		}
		switch (tmp) {
		case S: return CellType.SharedStr;
		case N: return CellType.Number;
		case B: return CellType.Boolean;
		case E: return CellType.Error;
		case STR: return CellType.ForumlaStr;
		case INLINE_STR: return CellType.InlineStr;
		default:
			return CellType.InlineStr;
		}
	}

	@Override
	public int getStyleIndex() {
		return (int) cell.getS();
	}

	@Override
	public String getRef() {
		return cell.getR();
	}
}
