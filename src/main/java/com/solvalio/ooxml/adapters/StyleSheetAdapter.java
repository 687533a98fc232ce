/*
 * Turns a spreadsheet stylesheet into lists of wrapper objects for fonts, cell formats, fills,
 * borders, number formats, named cell styles and indexed colors. Each getter builds a fresh list
 * on every call, wrapping the records in document order, so a list position equals the record's
 * position within its section. A missing section gives an empty list, except for indexed colors,
 * which give null.
 */
package com.solvalio.ooxml.adapters;

import org.xlsx4j.sml.CTBorder;
import org.xlsx4j.sml.CTBorders;
import org.xlsx4j.sml.CTCellStyle;
import org.xlsx4j.sml.CTCellStyles;
import org.xlsx4j.sml.CTCellXfs;
import org.xlsx4j.sml.CTColors;
import org.xlsx4j.sml.CTFill;
import org.xlsx4j.sml.CTFills;
import org.xlsx4j.sml.CTFont;
import org.xlsx4j.sml.CTFonts;
import org.xlsx4j.sml.CTIndexedColors;
import org.xlsx4j.sml.CTNumFmt;
import org.xlsx4j.sml.CTNumFmts;
import org.xlsx4j.sml.CTRgbColor;
import org.xlsx4j.sml.CTStylesheet;
import org.xlsx4j.sml.CTXf;
import com.solvalio.ooxml.BorderSet;
import com.solvalio.ooxml.CellFormat;
import com.solvalio.ooxml.NamedStyle;
import com.solvalio.ooxml.DocumentParts;
import com.solvalio.ooxml.FillInfo;
import com.solvalio.ooxml.NumFmt;
import com.solvalio.ooxml.RgbColor;
import com.solvalio.ooxml.TextRunStyle;

import java.util.ArrayList;
import java.util.List;

public class StyleSheetAdapter implements DocumentParts {
	private CTStylesheet stylesheet;
	
	public StyleSheetAdapter (CTStylesheet stylesheet) {
		this.stylesheet = stylesheet;
	}

	@Override
	public List<TextRunStyle> getTextStyles() {
		List<TextRunStyle> fonts = new ArrayList<>();
		CTFonts tmp = stylesheet.getFonts();
		if (tmp != null) {
			for (CTFont font : tmp.getFont()) {
				fonts.add(new FontImpl(font));
			}
			return fonts;
		}
		return fonts;
	}

	@Override
	public List<CellFormat> getTables() {
		// In the spreadsheet format a cell's s attribute indexes this cellXfs list, so the records
		// must stay in their original order.
		List<CellFormat> cellFormats = new ArrayList<>();
		CTCellXfs tmp = stylesheet.getCellXfs();
		if (tmp != null) {
			for (CTXf xf : tmp.getXf()) {
				cellFormats.add(new CellFormatImpl(xf));
			}
			return cellFormats;
		}
		return cellFormats;
	}
	
	@Override
	public List<FillInfo> getShapes() {
		List<FillInfo> fills = new ArrayList<>();
		CTFills tmp = stylesheet.getFills();
		if (tmp != null) {
			for (CTFill fill : tmp.getFill()) {
				fills.add(new FillAdapter(fill));
			}
			return fills;
		}
		return fills;
	}

	@Override
	public List<BorderSet> getBorders() {
		List<BorderSet> bs = new ArrayList<>();
		CTBorders tmp = stylesheet.getBorders();
		if (tmp != null) {
			// Borders and number formats also check the inner list for null, returning the empty
			// list in that case.
			List<CTBorder> tmpList = tmp.getBorder();
			if (tmpList != null) {
				for (CTBorder border : tmpList) {
					bs.add(new BorderAdapter(border));
				}
				return bs;
			}
		}
		return bs;
	}

	@Override
	public List<NumFmt> getHyperlinks() {
		List<NumFmt> formats = new ArrayList<>();
		CTNumFmts tmp = stylesheet.getNumFmts();
		if (tmp != null) {
			List<CTNumFmt> list = tmp.getNumFmt();
			if (list != null) {
				for (CTNumFmt f : list) {
					formats.add(new NumFmtAdapter(f));
				}
				return formats;
			}
		}
		return formats;
	}

	@Override
	public List<NamedStyle> getNotes() {
		List<NamedStyle> styles = new ArrayList<>();
		CTCellStyles tmp = stylesheet.getCellStyles();
		if (tmp != null) {
			for (CTCellStyle style : tmp.getCellStyle()) {
				styles.add(new CellStyleImpl(style));
			}
			return styles;
		}
		return styles;
	}

	@Override
	public List<RgbColor> getComments() {
		// Returns null rather than an empty list when either the colors section or its
		// indexedColors child is missing, so callers must null-check this result, unlike the other
		// getters.
		CTColors tmp = stylesheet.getColors();
		if (tmp != null) {
			CTIndexedColors tmp2 = tmp.getIndexedColors();
			if (tmp2 != null) {
				List<RgbColor> colors = new ArrayList<>();
				// Each entry goes through RgbColorAdapter, whose constructor checks that the value
				// holds four bytes.
				for (CTRgbColor color : tmp2.getRgbColor()) {
					colors.add(new RgbColorAdapter(color));
				}
				return colors;
			}
		}
		return null;
	}
}
