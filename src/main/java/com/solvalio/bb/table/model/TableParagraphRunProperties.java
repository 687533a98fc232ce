/*
 * Answers table, row and cell formatting queries for one table style, on top of the paragraph and
 * run resolution inherited from ResolvedParagraphProperties. The constructor wraps the
 * WordprocessingML table, row and cell property elements once in three helper objects. Each getter
 * reads the matching helper and, on null, asks basedOnFormat. Table-wide values come from
 * tableProperties, cell values from cellProperties, and row height and splitting from
 * rowProperties. getInsideHBorder and getInsideVBorder are the exceptions and never delegate.
 */
package com.solvalio.bb.table.model;

import com.solvalio.bb.b.e.paragraph.ParagraphPropertiesImpl;
import com.solvalio.bb.b.e.paragraph.ResolvedParagraphProperties;
import com.solvalio.bb.runstyles.XmlRunProperties;
import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.layout.FrameMetrics;
import com.solvalio.bb.layout.LineSpacingStyle.LineRule;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.measure.TableWidth;
import com.solvalio.font2.Alignment.VerticalAlignment;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPrBase;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;

import java.awt.Color;

/**
 * Resolves each property from this style's own table, row or cell settings first. When that value
 * is unset it asks basedOnFormat, so a value is looked up along the whole basedOn chain.
 */
public class TableParagraphRunProperties extends ResolvedParagraphProperties implements TableFormat {

	/**
	 * this must be non-null all the time
	 */
	private TableFormat basedOnFormat;

	/**
	 * Built once in the constructor and never reassigned; they hold this style's own settings
	 * only.
	 */
	private TableProperties2 tableProperties;
	private CellProperties2 cellProperties;
	private RowProperties rowProperties;

	public TableParagraphRunProperties(String styleName, TableFormat basedOn, CTTblPrBase tblPr, CTTrPr trPr, CTTcPr tcPr,
			ParagraphPropertiesImpl paraProps, XmlRunProperties docRunProperties) {
		// Java requires the super call to come first, so basedOn reaches the superclass before it
		// is checked here.
		super(styleName, basedOn, paraProps, docRunProperties);
		if (basedOn == null) {
			throw new IllegalArgumentException("TableParagraphRunProperties basedOn paramter can not be null.");
		}
		this.basedOnFormat = basedOn;
		// Only tblPr is checked; trPr and tcPr are handed to their wrappers as given, possibly
		// null.
		if (tblPr == null) {
			throw new IllegalArgumentException("TableProperties param can not be null");
		}
		tableProperties = new TableProperties2(tblPr);
		cellProperties = new CellProperties2(tcPr);
		rowProperties = new RowProperties(trPr);
	}

	@Override
	public com.solvalio.bb.measure.TableWidth getWidth() {
		// Example chain: style A is based on style B, A sets no width and B sets one, so A returns
		// B's value after one delegated call. Each style that leaves the value unset adds one
		// call, until some TableFormat answers.
		com.solvalio.bb.measure.TableWidth val = tableProperties.getWidth();
		return val == null ? basedOnFormat.getWidth() : val;
	}

	@Override
	public com.solvalio.bb.measure.TableWidth getTableIndent() {
		com.solvalio.bb.measure.TableWidth val = tableProperties.getTableIndent();
		return val == null ? basedOnFormat.getTableIndent() : val;
	}

	@Override
	public com.solvalio.bb.measure.TableWidth getTopCellMargin() {
		com.solvalio.bb.measure.TableWidth val = tableProperties.getTopCellMargin();
		return val == null ? basedOnFormat.getTopCellMargin() : val;
	}

	@Override
	public com.solvalio.bb.measure.TableWidth getLeftCellMargin() {
		com.solvalio.bb.measure.TableWidth val = tableProperties.getLeftCellMargin();
		return val == null ? basedOnFormat.getLeftCellMargin() : val;
	}

	@Override
	public com.solvalio.bb.measure.TableWidth getRightCellMargin() {
		com.solvalio.bb.measure.TableWidth val = tableProperties.getRightCellMargin();
		return val == null ? basedOnFormat.getRightCellMargin() : val;
	}

	@Override
	public com.solvalio.bb.measure.TableWidth getBottomCellMargin() {
		com.solvalio.bb.measure.TableWidth val = tableProperties.getBottomCellMargin();
		return val == null ? basedOnFormat.getBottomCellMargin() : val;
	}

	@Override
	public TableBorder getTableTopBorder() {
		// A border set on this style wins, even if basedOnFormat sets a different one.
		TableBorder val = tableProperties.getTableTopBorder();
		return val == null ? basedOnFormat.getTableTopBorder() : val;
	}

	@Override
	public TableBorder getTableLeftBorder() {
		TableBorder val = tableProperties.getTableLeftBorder();
		return val == null ? basedOnFormat.getTableLeftBorder() : val;
	}

	@Override
	public TableBorder getTableRightBorder() {
		TableBorder val = tableProperties.getTableRightBorder();
		return val == null ? basedOnFormat.getTableRightBorder() : val;
	}

	@Override
	public TableBorder getTableBottomBorder() {
		TableBorder val = tableProperties.getTableBottomBorder();
		return val == null ? basedOnFormat.getTableBottomBorder() : val;
	}

	/**
	 * These inside borders do follow the basedOn chain, as TableBorder values rather than
	 * BorderStyle.
	 */
	@Override
	public TableBorder getInsideHorizontalBorder() {
		TableBorder val = tableProperties.getInsideHorizontalBorder();
		return val == null ? basedOnFormat.getInsideHorizontalBorder() : val;
	}

	@Override
	public TableBorder getInsideVerticalBorder() {
		TableBorder val = tableProperties.getInsideVerticalBorder();
		return val == null ? basedOnFormat.getInsideVerticalBorder() : val;
	}

	/**
	 * Always null here, with no fallback to basedOnFormat, unlike the other getters.
	 */
	@Override
	public BorderStyle getInsideHBorder() {
		return null;
	}

	@Override
	public BorderStyle getInsideVBorder() {
		// Returns null on every call without delegating; the inherited vertical inside border is
		// available through getInsideVerticalBorder.
		return null;
	}

	@Override
	public Boolean isFixedLayout() {
		Boolean val = tableProperties.isFixedLayout();
		return val == null ? basedOnFormat.isFixedLayout() : val;
	}

	@Override
	public Integer getGridSpan() {
		// Cell-level settings start here and read cellProperties instead of tableProperties.
		Integer val = cellProperties.getGridSpan();
		return val == null ? basedOnFormat.getGridSpan() : val;
	}

	@Override
	public Boolean isNoWrap() {
		Boolean val = cellProperties.isNoWrap();
		return val == null ? basedOnFormat.isNoWrap() : val;
	}

	@Override
	public Boolean isHeader() {
		Boolean val = cellProperties.isHeader();
		return val == null ? basedOnFormat.isHeader() : val;
	}

	@Override
	public BorderStyle getTopBorder() {
		BorderStyle val = cellProperties.getTopBorder();
		return val == null ? basedOnFormat.getTopBorder() : val;
	}

	@Override
	public BorderStyle getLeftBorder() {
		BorderStyle val = cellProperties.getLeftBorder();
		return val == null ? basedOnFormat.getLeftBorder() : val;
	}

	@Override
	public BorderStyle getBottomBorder() {
		BorderStyle val = cellProperties.getBottomBorder();
		return val == null ? basedOnFormat.getBottomBorder() : val;
	}

	@Override
	public BorderStyle getRightBorder() {
		BorderStyle val = cellProperties.getRightBorder();
		return val == null ? basedOnFormat.getRightBorder() : val;
	}

	@Override
	public VerticalAlignment getVerticalAlignment() {
		VerticalAlignment val = cellProperties.getVerticalAlignment();
		return val == null ? basedOnFormat.getVerticalAlignment() : val;
	}

	@Override
	public int getRowSpan() {
		// Row span is a primitive int, so -1 stands for unset instead of null. Example: a cell
		// value of 2 is returned directly, while -1 falls back to basedOnFormat.getRowSpan().
		int val = cellProperties.getRowSpan();
		return val == -1 ? basedOnFormat.getRowSpan() : val;
	}

	@Override
	public LineRule getRowHeightRule() {
		// Returns the row height rule, falling back to basedOnFormat.getRowHeightRule() when it is
		// unset.
		LineRule val = rowProperties.getRowHeightRule();
		return val == null ? basedOnFormat.getRowHeightRule() : val;
	}

	@Override
	public Measure getRowHeight() {
		// getRowHeightRule and getRowHeight fall back independently, so the rule and the height
		// may come from different styles in the chain.
		Measure val = rowProperties.getRowHeight();
		return val == null ? basedOnFormat.getRowHeight() : val;
	}

	@Override
	public Boolean getCantSplit() {
		Boolean val = rowProperties.getCantSplit();
		return val == null ? basedOnFormat.getCantSplit() : val;
	}

	@Override
	public Boolean isLeftAligned() {
		// Left and right alignment are separate nullable flags, each resolved on its own.
		Boolean val = tableProperties.isLeftAligned();
		return val == null ? basedOnFormat.isLeftAligned() : val;
	}

	@Override
	public Boolean isRightAligned() {
		Boolean val = tableProperties.isRightAligned();
		return val == null ? basedOnFormat.isRightAligned() : val;
	}

	@Override
	public Float getTableIndentInPoints() {
		// This is a separate value from getTableIndent with its own fallback; neither is derived
		// from the other here.
		Float val = tableProperties.getTableIndentInPoints();
		return val == null ? basedOnFormat.getTableIndentInPoints() : val;
	}

	@Override
	public Color getBackgroundColor() {
		// Background is a cell setting, read from cellProperties, although the getters around it
		// are table-level.
		Color val = cellProperties.getBackgroundColor();
		return val == null ? basedOnFormat.getBackgroundColor() : val;
	}

	@Override
	public FrameMetrics getFloatingPosition() {
		// Floating position, band sizes, table look and bidi are table-level again, read from
		// tableProperties.
		FrameMetrics val = tableProperties.getFloatingPosition();
		return val == null ? basedOnFormat.getFloatingPosition() : val;
	}

	@Override
	public Integer getColumnBandSize() {
		Integer val = tableProperties.getColumnBandSize();
		return val == null ? basedOnFormat.getColumnBandSize() : val;
	}

	@Override
	public Integer getRowBandSize() {
		Integer val = tableProperties.getRowBandSize();
		return val == null ? basedOnFormat.getRowBandSize() : val;
	}

	@Override
	public TableWidth getTopPadding() {
		// Per-cell padding is distinct from the table-level cell margins above, and each side
		// falls back on its own.
		TableWidth val = cellProperties.getTopPadding();
		return val == null ? basedOnFormat.getTopPadding() : val;
	}

	@Override
	public TableWidth getLeftPadding() {
		TableWidth val = cellProperties.getLeftPadding();
		return val == null ? basedOnFormat.getLeftPadding() : val;
	}

	@Override
	public TableWidth getRightPadding() {
		TableWidth val = cellProperties.getRightPadding();
		return val == null ? basedOnFormat.getRightPadding() : val;
	}

	@Override
	public TableWidth getBottomPadding() {
		TableWidth val = cellProperties.getBottomPadding();
		return val == null ? basedOnFormat.getBottomPadding() : val;
	}

	@Override
	public TableLook getTableLook() {
		TableLook val = tableProperties.getTableLook();
		return val == null ? basedOnFormat.getTableLook() : val;
	}
	
	@Override
	public Boolean isBidiVisual() {
		// Like the other delegating getters, this returns null only when this style and every
		// style it delegates to return null.
		Boolean val = tableProperties.isBidiVisual();
		return val == null ? basedOnFormat.isBidiVisual() : val;
	}
}
