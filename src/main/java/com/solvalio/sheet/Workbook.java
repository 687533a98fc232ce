/*
 * Workbook model: worksheets added one at a time and read back through an iterator, default style
 * and row providers with setters, a font resolver, convert options, a color resolver, document
 * info, a theme setter and print-range strings.
 */
package com.solvalio.sheet;

import com.solvalio.document.DocumentInfo2;
import com.solvalio.font2.FontResolver;
import com.solvalio.office.ExcelConvertOptions;
import com.solvalio.ooxml.FontFamilies;

import java.util.Iterator;
import java.util.List;

public interface Workbook {
 Iterator<Worksheet> getSheets();
 void addSheet(Worksheet worksheet);
 StyleProvider getDefaultStyle();
 RowProvider getDefaultRowProvider();
 void setDefaultStyle(StyleProvider defaultFormat);
 void setDefaultRow(RowProvider defaultRow);
 FontResolver getProperties();
 ExcelConvertOptions getConvertOptions();
 ColorResolver getColorResolver();
 DocumentInfo2 getStyles();
 void setTheme(FontFamilies value);
 /**
  * The workbook's print areas (_xlnm.Print_Area values such as 'Sheet1'!$A$1:$D$20).
  */
 List<String> getPrintRanges();

}
