/*
 * Models one table cell for layout. It parses the cell's own tcPr and asks the table style,
 * through the shared resolver, for the format that applies at this row and column position. It
 * then builds the cell's paragraphs with that format. Most getters read the cell's own property
 * first and then the inherited format. Padding falls back further to the table-level cell margin
 * before a fixed default. When the cell sits in a content control whose properties yield bound
 * text, that text replaces the content.
 */
package com.solvalio.bb.table;

import com.solvalio.bb.docx.ContentBuilder;
import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.layout.CellStyle;
import com.solvalio.bb.measure.FixedWidth;
import com.solvalio.bb.measure.TableWidth;
import com.solvalio.bb.paragraph.Paragraph2;
import com.solvalio.bb.table.model.CellProperties;
import com.solvalio.bb.table.model.CellProperties2;
import com.solvalio.bb.table.model.FallbackTableStyle;
import com.solvalio.bb.table.model.TableFormat;
import com.solvalio.font2.Alignment;
import com.solvalio.layout.ParagraphNode;
import com.solvalio.office.OfficeException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtCell;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import com.solvalio.word.styles.StyleSheet2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class TableCell2 implements CellStyle {
	List<ParagraphNode> contents = new ArrayList<ParagraphNode>();
	private CellProperties ownProps;
	private CellProperties inheritedProps;
	private FallbackTableStyle tableProps;
	
	public TableCell2(DocumentContext document, CTTc table, StyleSheet2 style, FallbackTableStyle resolver, int currentRow, int totalRows, int currentColumn, int totalColumns, CTSdtCell sdtCell) throws OfficeException {

		// Only the XML cell, style sheet and resolver are checked here; sdtCell is null for
		// ordinary cells.
		if (table == null || style == null || resolver == null) throw new NullPointerException();
		
		// A cell without tcPr gets empty properties, so ownProps is never null and the getters can
		// query it directly.
		if (table.isSetTcPr())
			ownProps = new CellProperties2(table.getTcPr());
		else
			ownProps = new CellProperties2();
		
		tableProps = resolver;
		
		// The style receives this cell's position, the totals and the band sizes and look
		// settings. For example, the second cell of the first row in a 3-row, 4-column table
		// passes row 0 of 3 and column 1 of 4.
		TableFormat format  = tableProps.getFallback().createMergedCell(currentRow, totalRows, tableProps.getRowBandSize(), currentColumn, totalColumns, tableProps.getColumnBandSize(), tableProps.getTableLook());
		inheritedProps = format;
		// The content is built with the merged style format, so paragraphs inherit style
		// formatting from this cell's position.
		contents = ContentBuilder.buildContent(table, format, document, this, true);
		
		// A content control's text replaces the cell content, kept in its first paragraph
		if (sdtCell != null) {
			CTSdtPr sdtPr = sdtCell.getSdtPr();
			if (sdtPr != null) {
				String data = Alignment.readDataBindingText(sdtPr, document);
				// Replacement happens only if there is bound text and at least one content node.
				// If the first node is not a Paragraph2, the content stays unchanged.
				if (data != null && !contents.isEmpty()) {
					ParagraphNode p = contents.get(0);
					if (p instanceof Paragraph2) {
						Paragraph2 para2 = (Paragraph2)p;
						para2.replaceText(data);
						// Only the first paragraph is kept, now carrying the bound text; any later
						// paragraphs are dropped.
						contents.clear();
						contents.add(para2);
					}
				}
			}
		}
		
		
	}

	@Override
	public List<? extends ParagraphNode> getChildren() {
		return contents;
	}

	
	@Override
	public float getCellWidth() {
		TableWidth tablePad = ownProps.getWidth();
		if (tablePad == null) {
			tablePad = inheritedProps.getWidth();
		}
		
		// A missing width gives a default of 72 points, and so does a width that is not fixed.
		if (tablePad == null) return 72f;
		
		if (tablePad instanceof FixedWidth) 
			return ((FixedWidth)tablePad).getMeasure().getPointsFloat();
		
		return 72f;
	}

	
	@Override
	public float getLeftPadding() {
		
		// Lookup order is the cell's own padding, then the style format, then the table's default
		// cell margin, then 0. For example, if only the table margin is set, to a fixed 5.4
		// points, the result is 5.4. A non-fixed value found at any level also gives 0.
		TableWidth left = ownProps.getLeftPadding();
		if (left == null) {
			left = inheritedProps.getLeftPadding();
			if (left == null) { 
				left = tableProps.getLeftCellMargin();  // Table's left padding is applied
			} 
			if (left == null) return 0f;
		}
		
		if (left instanceof FixedWidth) {
			FixedWidth fw = (FixedWidth)left;
			return fw.getMeasure().getPointsFloat();
		}
		return 0f;
	}
	
	@Override
	public float getRightPadding() {
		
		// Uses the same own, inherited, table-margin and zero fallback as the left padding.
		TableWidth right = ownProps.getRightPadding();
		if (right == null) {
			right = inheritedProps.getRightPadding();
			if (right == null) {
				right = tableProps.getRightCellMargin();
			}
			if (right == null) return 0f;
		}
		
		if (right instanceof FixedWidth) {
			FixedWidth fw = (FixedWidth)right;
			return fw.getMeasure().getPointsFloat();
		}
		return 0f;
	}
	
	@Override
	public float getTopPadding() {
		
		// Uses the same four-step fallback, ending at 0 points.
		TableWidth top = ownProps.getTopPadding();
		if (top == null) {
			top = inheritedProps.getTopPadding();
			
			if (top == null) {
				top = tableProps.getTopCellMargin();
			}
			
			if (top == null) return 0f;
		}
		
		if (top instanceof FixedWidth) {
			FixedWidth fw = (FixedWidth)top;
			return fw.getMeasure().getPointsFloat();
		}
		return 0f;
	}
	
	@Override
	public float getBottomPadding() {
		// Uses the same four-step fallback, ending at 0 points.
		TableWidth bottom = ownProps.getBottomPadding();
		if (bottom == null) {
			bottom = inheritedProps.getBottomPadding();
			if (bottom == null) 
				bottom = tableProps.getBottomCellMargin();
			if (bottom == null) return 0f;
		}
		
		if (bottom instanceof FixedWidth) {
			FixedWidth fw = (FixedWidth)bottom;
			return fw.getMeasure().getPointsFloat();
		}
		return 0f;
	}
	
	/**
	 * Number of grids spanned by the cell
	 */
	@Override
	public int getSpan() {
		
		Integer span = ownProps.getGridSpan();
		if (span == null) 
			span = inheritedProps.getGridSpan();
		
		// A cell with no grid span anywhere counts as covering 1 grid column.
		if (span == null) return 1;
		return span;
	}
	
	@Override
	public boolean isMerged() {
		
		Boolean noWrap = ownProps.isNoWrap();
		if (noWrap == null) 
			noWrap = inheritedProps.isNoWrap();
		
		if (noWrap == null) return false;
		
		return noWrap;
	}
	
	@Override
	public boolean isWrapped() {
		
		Boolean tableHeader = ownProps.isHeader();
		if (tableHeader == null) 
			tableHeader = inheritedProps.isHeader();
		
		if (tableHeader == null) return false;
		
		return tableHeader;
	}

	@Override
	public BorderStyle getDiagonalBorder() {
		// Like the other border getters below, this one checks the cell's own value, then the
		// inherited format, and returns null when neither defines it.
		BorderStyle diag = ownProps.getInsideHBorder();
		if (diag == null)
			diag = inheritedProps.getInsideHBorder();
					
		return diag;
	}

	@Override
	public BorderStyle getAntiDiagonalBorder() {
		
		BorderStyle diag = ownProps.getInsideVBorder();
		if (diag == null)
			diag = inheritedProps.getInsideVBorder();
					
		return diag;
	}
	
	@Override
	public BorderStyle getCellLeftBorder() {
		BorderStyle bs = ownProps.getTopBorder();
		if (bs == null) 
			bs = inheritedProps.getTopBorder();
		
		return bs;
	}
	
	@Override
	public BorderStyle getCellRightBorder() {
		BorderStyle bs = ownProps.getLeftBorder();
		if (bs == null) 
			bs = inheritedProps.getLeftBorder();
		return bs;
	}
	
	@Override
	public BorderStyle getCellTopBorder() {
		BorderStyle bs = ownProps.getBottomBorder();
		if (bs == null) 
			bs = inheritedProps.getBottomBorder();
		
		return bs;
	}
	
	@Override
	public BorderStyle getCellBottomBorder() {
		BorderStyle bs = ownProps.getRightBorder();
		if (bs == null) 
			bs = inheritedProps.getRightBorder();
		
		return bs;
	}
	
	@Override
	public Alignment.VerticalAlignment getVerticalAlignment() {
		
		Alignment.VerticalAlignment vindent = ownProps.getVerticalAlignment();
		if (vindent == null) 
			vindent = inheritedProps.getVerticalAlignment();
		
		// The default when neither level sets a value.
		if (vindent == null) return Alignment.VerticalAlignment.TOP;
		
		return vindent;
	}
	
	@Override
	public int getTextDirection() {
		// -1 marks an unset value on the cell's own properties. The inherited value is returned as
		// it is and may itself be -1.
		int val = ownProps.getRowSpan();
		if (val == -1)
			val = inheritedProps.getRowSpan();
		return val;
	}
	
	@Override
	public Color getBackgroundColor() {
		// May return null when neither the cell nor its style format gives a color.
		Color bkg = ownProps.getBackgroundColor();
		
		if (bkg == null)
			bkg = inheritedProps.getBackgroundColor();
		
		return bkg;
	}
	
	@Override
	public boolean isRotated() {
		TableWidth width = ownProps.getWidth();
		if (width == null) width = inheritedProps.getWidth();
		
		// The result is true for a missing or non-fixed width and false only for a fixed width.
		if (width == null) return true;
		
		if (!(width instanceof FixedWidth)) return true;
		
		return false;
	}

}
