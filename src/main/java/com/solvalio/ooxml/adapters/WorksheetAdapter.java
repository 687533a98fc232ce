/*
 * Exposes a parsed worksheet through the ParagraphProperties2 interface: rows, columns, margins,
 * page setup, merged ranges, print options, the fit-to-page flag, drawing id, header/footer and
 * row breaks. Rows and columns are built once on first call and cached in fields, so later calls
 * return the same list and do not see changes made to the worksheet afterwards. The other getters
 * read the worksheet afresh each time. Absent parts give null, false or an empty list depending on
 * the getter.
 */
package com.solvalio.ooxml.adapters;

import org.xlsx4j.sml.CTBreak;
import org.xlsx4j.sml.Col;
import org.xlsx4j.sml.Cols;
import org.xlsx4j.sml.CTDrawing;
import org.xlsx4j.sml.CTHeaderFooter;
import org.xlsx4j.sml.CTMergeCell;
import org.xlsx4j.sml.CTMergeCells;
import org.xlsx4j.sml.CTPageBreak;
import org.xlsx4j.sml.CTPageMargins;
import org.xlsx4j.sml.CTPageSetUpPr;
import org.xlsx4j.sml.CTPageSetup;
import org.xlsx4j.sml.CTPrintOptions;
import org.xlsx4j.sml.SheetData;
import org.xlsx4j.sml.CTSheetFormatPr;
import org.xlsx4j.sml.CTSheetPr;
import org.xlsx4j.sml.Worksheet;
import com.solvalio.ooxml.Column;
import com.solvalio.ooxml.HeaderFooter;
import com.solvalio.ooxml.LengthSet;
import com.solvalio.ooxml.MergeCell;
import com.solvalio.ooxml.PageSetup;
import com.solvalio.ooxml.ParagraphProperties2;
import com.solvalio.ooxml.ShapeInfo;
import com.solvalio.ooxml.VisibilityFlags;
import com.solvalio.util.LicenseValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorksheetAdapter implements ParagraphProperties2 {
	
	private Worksheet worksheet;

	public WorksheetAdapter (Worksheet worksheet) {
		this.worksheet = worksheet;
	}

	/**
	 * Cache for getShapes; null means not yet built, and once set it is never rebuilt.
	 */
	List<ShapeInfo> rows = null;

	@Override
	public List<ShapeInfo> getShapes() {
		// The list is assigned before it is filled, so when sheet data or its row list is missing
		// the cached result is an empty list. This holds whether rethrowIfDev returns or throws,
		// and later calls return that empty list without retrying.
		if (rows == null) {
			rows = new ArrayList<>();
			SheetData sheetData = worksheet.getSheetData();
			if (sheetData == null) {
				LicenseValidator.rethrowIfDev(new RuntimeException("sheet has no sheet data, is that ok?"));
			} else {
				// get the Rows from the sheet
				List<org.xlsx4j.sml.Row> tmpList = sheetData.getRow();
				if (tmpList != null) {
					for (org.xlsx4j.sml.Row row : tmpList) {
						rows.add(new RowImpl(row));
					}
				} else {
					LicenseValidator.rethrowIfDev(new RuntimeException("org.xlsx4j.sml.Row list is null, I didn't that was possible, so throwing if in dev mode so I can check it out more"));
				}
			}
		}
		return rows;
	}

	@Override
	public Float getRotation() {
		CTSheetFormatPr sheetFormatPr = worksheet.getSheetFormatPr();
		// The default row height is returned only when the customHeight flag is set; otherwise the
		// result is null, even if a default height is stored.
		if (sheetFormatPr != null && sheetFormatPr.isCustomHeight()) {
			return (float) sheetFormatPr.getDefaultRowHeight();
		}
		return null;
	}

	/**
	 * Cache for getFills, built once in the same way as the rows.
	 */
	private List<Column> columns;
	@Override
	public List<Column> getFills() {
		if (columns == null) {
			columns = new ArrayList<>();
			List<Cols> tmp = worksheet.getCols();
			// More than one cols element is reported to rethrowIfDev; if that returns, the columns
			// from every element are appended in document order.
			if (tmp.size() > 1) {
				// there should never be more than one of these right?
				LicenseValidator.rethrowIfDev(new RuntimeException("look into this, maybe it's nothing but might want to take a look anyway"));
			}
			for (Cols cols : tmp) {
				List<Col> colList = cols.getCol();
				for (Col col : colList) {
					columns.add(new ColumnAdapter(col));
				}
			}
		}
		return columns;
	}

	@Override
	public LengthSet getMargins() {
		CTPageMargins pageMargins = worksheet.getPageMargins();
		return new PageMarginsAdapter(pageMargins);
	}

	@Override
	public PageSetup getLayout() {
		CTPageSetup tmp = worksheet.getPageSetup();
		if (tmp != null) {
			return new PageSetupAdapter(tmp);
		}
		return null;
	}

	@Override
	public List<MergeCell> getEffects() {
		// Merged ranges are returned in document order; an absent mergeCells element gives an
		// empty list.
		List<MergeCell> mergeCells = new ArrayList<>();
		CTMergeCells tmp = worksheet.getMergeCells();
		if (tmp != null) {
			for (CTMergeCell mergeCell : tmp.getMergeCell()) {
				mergeCells.add(new MergeCellAdapter(mergeCell));
			}
			return mergeCells;
		}
		return mergeCells;
	}

	@Override
	public VisibilityFlags getFlags() {
		CTPrintOptions tmp = worksheet.getPrintOptions();
		if (tmp != null) {
			return new PrintOptionsImpl(tmp);
		}
		return null;
	}

	@Override
	public boolean isVisible() {
		CTSheetPr tmp = worksheet.getSheetPr();
		if (tmp != null) {
			// Reads the fit-to-page flag from the sheet's page-setup properties, giving false when
			// either properties element is missing.
			CTPageSetUpPr tmp2 = tmp.getPageSetUpPr();
			if (tmp2 != null) {
				return tmp2.isFitToPage();
			}
		}
		return false;
	}

	@Override
	public String getTitle() {
		CTDrawing tmp = worksheet.getDrawing();
		if (tmp != null) {
			// Returns the relationship id of the sheet's drawing, not the drawing itself, or null
			// when the sheet has none.
			return tmp.getId();
		}
		return null;
	}

	@Override
	public HeaderFooter getBackground() {
		CTHeaderFooter tmp = worksheet.getHeaderFooter();
		if (tmp != null) {
			return new HeaderFooterAdapter(tmp);
		}
		return null;
	}

	@Override
	public List<Long> getIds() {
		// Row break ids are collected in order. A missing rowBreaks element or an empty break list
		// gives an immutable empty list, while a non-empty result is a new ArrayList the caller
		// may change.
		CTPageBreak tmp = worksheet.getRowBreaks();
		if (tmp != null) {
			List<CTBreak> breaks = tmp.getBrk();
			if (breaks != null && !breaks.isEmpty()) {
				List<Long> ids = new ArrayList<>();
				for (CTBreak brk : breaks) {
					ids.add(brk.getId());
				}
				return ids;
			}
		}
		return Collections.emptyList();
	}
}
