/*
 * Supplies the spreadsheet model implementations that the conversion pipeline asks for: a workbook
 * context, worksheets bound to that context, the style table, and the row source over the shared
 * string table. Each method only constructs the matching class from its arguments, so construction
 * work and exceptions come from those classes.
 */
package com.solvalio.kb.model;

import com.solvalio.office.ExcelConvertOptions;
import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.DocumentParts;
import com.solvalio.ooxml.ParagraphProperties2;
import com.solvalio.ooxml.SharedStringTable;
import com.solvalio.ooxml.StyleSheet2;
import com.solvalio.ooxml.ThemeInfo;
import com.solvalio.sheet.RowProvider;
import com.solvalio.sheet.SheetFactory;
import com.solvalio.sheet.StyleProvider;
import com.solvalio.sheet.Workbook;
import com.solvalio.sheet.Worksheet;

public class ExcelModelFactory implements SheetFactory {

	@Override
	public Workbook createContext(ExcelConvertOptions options, StyleSheet2 sheet) {
		return new WorkbookImpl(options, sheet);
	}

	@Override
	public Worksheet createSheet(ParagraphProperties2 props, Workbook context)
			throws OfficeException {
		return new WorksheetModel(props, context);
	}

	/**
	 * WorkbookStyles loads every style record in its constructor, which is where this
	 * OfficeException can arise.
	 */
	@Override
	public StyleProvider createTable(DocumentParts parts, ThemeInfo theme, Workbook context) throws OfficeException {
		return new WorkbookStyles(parts, theme, context);
	}

	@Override
	public RowProvider createRowSet(SharedStringTable table,
			StyleProvider provider) {
		return new RowSource(table, provider);
	}
}
