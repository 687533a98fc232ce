/*
 * Builds the sheet model pieces: a Workbook context from convert options and a style sheet, a
 * StyleProvider from document parts and a theme, a row set from shared strings and styles, and
 * worksheets. createContext yields the Workbook type that createSheet and createTable take as an
 * argument.
 */
package com.solvalio.sheet;

import com.solvalio.office.ExcelConvertOptions;
import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.DocumentParts;
import com.solvalio.ooxml.ParagraphProperties2;
import com.solvalio.ooxml.SharedStringTable;
import com.solvalio.ooxml.StyleSheet2;
import com.solvalio.ooxml.ThemeInfo;

public interface SheetFactory {
 Worksheet createSheet(ParagraphProperties2 sheetContent, Workbook context) throws OfficeException;
 StyleProvider createTable(DocumentParts dependencies, ThemeInfo themeDef, Workbook context) throws OfficeException;
 RowProvider createRowSet(SharedStringTable rowData, StyleProvider styleSheet);
 Workbook createContext(ExcelConvertOptions options, StyleSheet2 styleSheet);

}
