/*
 * Builds the displayable paragraphs for one spreadsheet cell from its raw value and type, and
 * answers style questions about that cell. The constructor first resolves the cell's style through
 * the workbook's default style provider. It then takes one of three paths by cell type:
 * shared-string lookup, formatted number, or formula text. A runtime failure while converting the
 * value is logged and leaves the paragraph list empty, but the cell reference is still recorded.
 * The border, color, alignment and style-id getters read the resolved style and fall back to null,
 * 0 or a type-based alignment.
 */
package com.solvalio.kb.model;

import com.solvalio.layout.ParagraphNode;
import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.text.Alignment;
import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.Cell;
import com.solvalio.ooxml.ColorEntry;
import com.solvalio.ooxml.ElementGroup;
import com.solvalio.sheet.CellData;
import com.solvalio.sheet.CellRef;
import com.solvalio.sheet.CellRenderer;
import com.solvalio.sheet.CellStyleProvider;
import com.solvalio.sheet.RowProvider;
import com.solvalio.sheet.Workbook;
import com.solvalio.format.FormatSelector;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class CellValue implements CellData {
	private CellRef cellProperties;
	/**
	 * Paragraphs produced by the constructor. The list stays empty for other cell types or when
	 * conversion fails, and isLocked reports exactly that.
	 */
	private List<ParagraphNode> runs;
	private CellStyleProvider cellFormat;
	/**
	 * Set only on the number path; getFormat uses it to right-align numbers whose style gives no
	 * alignment.
	 */
	private boolean numeric;
	
	public CellValue(Cell celda, Workbook table) throws OfficeException {
		this.runs = new ArrayList<ParagraphNode>();
		this.numeric = false;
		
		// Looked up outside the try block, so an OfficeException from the style lookup aborts
		// construction instead of being logged.
		cellFormat = table.getDefaultStyle().getCellStyle(celda.getStyleIndex());
		
		try {
			String text = celda.getValue();
			Cell.CellType type = celda.getType();
			
			if (type == Cell.CellType.SharedStr) {
				numeric = false;
				
				// see if we can treat the text as a reference to the shared string table
				int textIndex = Integer.parseInt(text);
				// The value was parsed as an index just above. A non-numeric value makes parseInt
				// throw NumberFormatException, which the outer catch logs, leaving runs empty.
				RowProvider rows = table.getDefaultRowProvider();
				// The row count bounds the index. With getRowIndex() returning 3, index 2 is
				// rendered from the row provider, while index 5 is logged and shown as literal
				// text.
				if (textIndex >= 0 && textIndex < rows.getRowIndex()) {
					CellRenderer renderer = table.getDefaultRowProvider().getRowCell(textIndex);
					runs.add(renderer.render(cellFormat, table));
				} else {
					LicenseValidator.logThrowable(new RuntimeException("Cell's shared str index is out of range"));
					// treat the text as a simple non rich literal
					FormatSelector format = cellFormat.getFontStyle();
					if (null != format) {
						text = format.selectPart(text).getText();
					}

					ParagraphMark paragraph = new ParagraphMark(cellFormat);
					RichText textRun = new RichText(text, paragraph, cellFormat);
					paragraph.addChild(textRun);
					runs.add(paragraph);	
				}
			} else if (type == Cell.CellType.Number && null != text) {
				numeric = true;
				FormatSelector format = cellFormat.getFontStyle();
				if (null != format) {
					text = format.selectPart(text).getText();
				}
				
				ParagraphMark paragraph = new ParagraphMark(cellFormat);
				RichText textRun = new RichText(text, paragraph, cellFormat);
				paragraph.addChild(textRun);
				runs.add(paragraph);
			} else if (type == Cell.CellType.ForumlaStr && null != text) {
				// nothing is known about the format, so the formula result
				// is treated as plain text.
				final String formula = text;
				numeric = false;
				
				ElementGroup group = new ElementGroup() {
					@Override
					public String getName() { return formula; }
					@Override
					public List<ColorEntry> getItems() { return null; }
				};
				
				RichTextBuilder textBuilder = new RichTextBuilder(group, table.getDefaultStyle());
				runs.add(textBuilder.render(cellFormat, table));
			}
		} catch (RuntimeException e) {
			LicenseValidator.logThrowable(e);
		}
		
		// Assigned after the try block so getReference works even when the value could not be
		// converted.
		cellProperties = new CellRef(celda.getRef());
	}

	@Override
	public boolean isLocked() {
		return !runs.isEmpty();
	}

	@Override
	public List<? extends ParagraphNode> getValues() {
		return runs;
	}

	@Override
	public Color getTextColor() {
		return null != cellFormat ? cellFormat.getColor() : null;
	}

	@Override
	public BorderStyle getLeftBorder() {
		return null != cellFormat ? cellFormat.getLeftBorder() : null;
	}

	@Override
	public BorderStyle getTopBorder() {
		return null != cellFormat ? cellFormat.getTopBorder() : null;
	}

	@Override
	public BorderStyle getRightBorder() {
		return null != cellFormat ? cellFormat.getRightBorder() : null;
	}

	@Override
	public BorderStyle getBottomBorder() {
		return null != cellFormat ? cellFormat.getBottomBorder() : null;
	}

	@Override
	public CellRef getReference() {
		return cellProperties;
	}

	@Override
	public Alignment getFormat() {
		// An explicit style alignment wins. When a style exists but gives none, numbers align
		// right and everything else left; a missing style yields LEFT directly.
		Alignment align = (null != cellFormat) ? cellFormat.getFormat() : Alignment.LEFT;
		if (null == align) {
			align = numeric ? Alignment.RIGHT : Alignment.LEFT;
		}
		
		return align;
	}

	@Override
	public long getStyleId() {
		return null != cellFormat ? cellFormat.getStyleId() : 0;
	}

	@Override
	public boolean isMerged() {
		return null != cellFormat & cellFormat.isLocked();
	}
}
