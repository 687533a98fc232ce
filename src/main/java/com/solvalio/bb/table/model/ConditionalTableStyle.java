/*
 * Produces one cell's formatting by layering a table style's conditional override blocks over the
 * style itself. The constructor indexes each block by its type's int value. resolveCell and
 * createCell then choose types from the cell's position and the TableLook flags. Each
 * applyOverride call wraps the current format as the base of a new DefaultTableRunProperties built
 * from that block. The result is a chain whose innermost link is this style and whose outermost
 * link is the last override applied.
 */
package com.solvalio.bb.table.model;

import com.solvalio.word.styles.StyleSheet2;
import com.solvalio.bb.b.e.paragraph.ParagraphPropertiesImpl;
import com.solvalio.bb.runstyles.XmlRunProperties;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPrBase;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblStylePr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblStyleOverrideType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConditionalTableStyle extends TableParagraphRunProperties implements CellFactory {

	/**
	 * Keyed by override type int value; a later block with the same type replaces an earlier one.
	 */
	private Map<Integer, CTTblStylePr> overrides = new HashMap<Integer, CTTblStylePr>();

	private StyleSheet2 context;

	public ConditionalTableStyle(String name, TableFormat base, CTTblPrBase tblPr, List<CTTblStylePr> scheme,
			CTTrPr trPr, CTTcPr tcPr, ParagraphPropertiesImpl pPr, XmlRunProperties rPr, StyleSheet2 context) {
		super(name, base, tblPr, trPr, tcPr, pPr, rPr);

		this.context = context;
		indexOverrides(scheme);
	}

	/**
	 * Missing parts of the block become empty XML instances, so DefaultTableRunProperties always
	 * receives non-null paragraph, run, table, cell and row properties. A null from toPPr is
	 * covered the same way.
	 */
	private DefaultTableRunProperties buildStyle(CTTblStylePr override, TableFormat base) {
		CTPPr pr = override.isSetPPr() ? ParagraphPropertiesImpl.toPPr(override.getPPr()) : null;
		if (pr == null) {
			pr = CTPPr.Factory.newInstance();
		}
		ParagraphPropertiesImpl pPr = new ParagraphPropertiesImpl(pr, context);

		CTRPr rTrpr = override.getRPr();
		if (rTrpr == null)
			rTrpr = CTRPr.Factory.newInstance();
		XmlRunProperties rPr = new XmlRunProperties(rTrpr, context);

		CTTblPrBase tblPr = override.getTblPr();

		if (tblPr == null) {
			tblPr = CTTblPrBase.Factory.newInstance();
		}

		CTTcPr tcPr = override.getTcPr();
		if (tcPr == null) {
			tcPr = CTTcPr.Factory.newInstance();
		}

		CTTrPr trPr = override.getTrPr();
		if (trPr == null) {
			trPr = CTTrPr.Factory.newInstance();
		}

		return new DefaultTableRunProperties(base, tblPr, trPr, tcPr, pPr, rPr);
	}

	private void indexOverrides(List<CTTblStylePr> scheme) {
		for (CTTblStylePr pr : scheme) {
			STTblStyleOverrideType.Enum e = pr.getType();
			overrides.put(e.intValue(), pr);
		}
	}

	private TableFormat applyOverride(int type, TableFormat base) {

		// A type with no block returns base unchanged.
		CTTblStylePr override = overrides.get(type);

		if (override != null) {
			base = buildStyle(override, base);
		}
		return base;
	}

	public TableFormat resolveCell(int row, int column, int rowCount, int columnCount, int columnBandSize,
			int rowBandSize, TableLook look) {
		// Overrides are applied in order: column band, row band, first or last row, first or last
		// column, then corner, each wrapping the previous result. Because of the else-if, a
		// one-row table with first and last row enabled gets only the first-row override.
		TableFormat current = this;
		// override types 6/7 style odd/even column bands
		if (look.hasColumnBands()) {
			if (isOddBand(column, columnBandSize)) {
				current = applyOverride(6, current);
			} else {
				current = applyOverride(7, current);
			}
		}

		// override types 8/9 style odd/even row bands
		if (look.hasRowBands()) {
			if (isOddBand(row, rowBandSize)) {
				current = applyOverride(8, current);
			} else {
				current = applyOverride(9, current);
			}
		}

		// first/last row and column
		if (row == 0 && look.isFirstRow()) {
			current = applyOverride(2, current);
		} else if (row == rowCount - 1 && look.isLastRow()) {
			current = applyOverride(3, current);
		}

		if (column == 0 && look.isFirstColumn()) {
			current = applyOverride(4, current);
		} else if (column == columnCount - 1 && look.isLastColumn()) {
			current = applyOverride(5, current);
		}

		// corner cells
		if (row == 0 && look.isFirstRow()) {
			// Row 0 and column columnCount - 1, with first row and last column enabled, applies
			// type 10. At most one corner type applies per cell.
			if (column == 0 && look.isFirstColumn()) {
				current = applyOverride(11, current);
			} else if (column == columnCount - 1 && look.isLastColumn()) {
				current = applyOverride(10, current);
			}
		} else if (row == rowCount - 1 && look.isLastRow()) {
			if (column == 0 && look.isFirstColumn()) {
				current = applyOverride(13, current);
			} else if (column == columnCount - 1 && look.isLastColumn()) {
				current = applyOverride(12, current);
			}
		}

		return current;

	}

	private boolean isOddBand(int index, int bandSize) {
		// Groups indexes into bands of bandSize. With bandSize 2, indexes 0-1 are band 0 (even)
		// and 2-3 are band 1 (odd). A bandSize of 0 throws ArithmeticException.
		return (index / bandSize) % 2 != 0;
	}

	@Override
	public TableFormat createCell(int row, int rowCount, Integer rowBandSize, TableLook look) {

		// begin with the base style
		TableFormat current = this;
		// This is the row-only form of resolveCell: there are no column bands, column edges or
		// corners, and a null band size counts as 1.
		if (look.hasRowBands()) {
			if (isOddBand(row, rowBandSize != null ? rowBandSize : 1)) {
				current = applyOverride(8, current);
			} else {
				current = applyOverride(9, current);
			}
		}

		// first/last row
		if (row == 0 && look.isFirstRow()) {
			current = applyOverride(2, current);
		} else if (row == rowCount - 1 && look.isLastRow()) {
			current = applyOverride(3, current);
		}
		return current;
	}

	@Override
	public TableFormat createMergedCell(int row, int rowCount, Integer rowBandSize, int column, int columnCount,
			Integer columnBandSize, TableLook look) {
		// Null band sizes become 1 before delegating, so bands then alternate every row or column.
		return resolveCell(row, column, rowCount, columnCount, columnBandSize != null ? columnBandSize : 1,
				rowBandSize != null ? rowBandSize : 1, look);
	}

}
