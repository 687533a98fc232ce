/*
 * Holds the workbook-wide state that a reader fills in. This covers sheets in the order they are
 * added, the default style, the shared row provider, the document properties, and the parsed style
 * sheet passed at construction. WorkbookReader sets properties, default style and shared strings
 * before it adds sheets. Sheets and renderers later read these back through the getters. The font
 * resolver is made from the convert options on first request and then reused.
 */
package com.solvalio.kb.model;

import com.solvalio.document.DocumentInfo2;
import com.solvalio.font2.FontResolver;
import com.solvalio.office.ExcelConvertOptions;
import com.solvalio.ooxml.FontFamilies;
import com.solvalio.ooxml.StyleSheet2;
import com.solvalio.sheet.CellRenderer;
import com.solvalio.sheet.ColorResolver;
import com.solvalio.sheet.RowProvider;
import com.solvalio.sheet.StyleProvider;
import com.solvalio.sheet.Worksheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WorkbookImpl implements com.solvalio.sheet.Workbook {
    private List<Worksheet> sheets = new ArrayList<Worksheet>();
    private StyleProvider styles;
    private RowProvider sharedStrings;
    private ExcelConvertOptions options;
    private FontResolver converter = null;
    private FontFamilies properties;
    private StyleSheet2 workbookPackage;

    public WorkbookImpl(ExcelConvertOptions options, StyleSheet2 workbook) {
        this.options = options;
        this.workbookPackage = workbook;
    }

    @Override
    public Iterator<Worksheet> getSheets() {
        return sheets.iterator();
    }

    @Override
    public void addSheet(Worksheet sheet) {
        sheets.add(sheet);
    }

    @Override
    public StyleProvider getDefaultStyle() {
        return styles;
    }

    @Override
    public RowProvider getDefaultRowProvider() {
        // Without shared strings, a new placeholder is returned on each call. It reports row index
        // 0 and throws IllegalArgumentException for any cell lookup, so a sheet that refers to
        // shared strings fails at that point.
        if (sharedStrings == null) {
            return new RowProvider() {
                @Override
                public CellRenderer getRowCell(int nIndex) {
                    throw new IllegalArgumentException("this is an empty SharedStrings implementation (probably because document doesn't have one)");
                }

                @Override
                public int getRowIndex() {
                    return 0;
                }
            };
        }
        return sharedStrings;
    }

    @Override
    public void setDefaultStyle(StyleProvider style) {
        this.styles = style;
    }

    @Override
    public void setDefaultRow(RowProvider sharedStrings) {
        this.sharedStrings = sharedStrings;
    }

    @Override
    public ExcelConvertOptions getConvertOptions() {
        return options;
    }

    @Override
    public FontResolver getProperties() {
        if (converter == null) {
            converter = new FontResolver(options);
        }
        return converter;
    }

    /**
     * Needs setDefaultStyle first; with no style set this throws NullPointerException.
     */
    @Override
    public ColorResolver getColorResolver() {
        return styles.getColorResolver();
    }

    @Override
    public DocumentInfo2 getStyles() {
        return properties;
    }

    @Override
    public void setTheme(FontFamilies theme) {
        this.properties = theme;
    }

    /**
     * Taken from the names in the style sheet passed to the constructor.
     */
    @Override
    public List<String> getPrintRanges() {
        return workbookPackage.getNames();
    }
}
