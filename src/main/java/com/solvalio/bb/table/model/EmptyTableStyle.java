/*
 * A null-object table style: its table, row and cell getters report unset, mostly with null, so it
 * adds no values wherever it is consulted. getRowSpan returns -1, the same unset value
 * CellProperties2 uses, and getCantSplit returns false. As a CellFactory it ignores position and
 * look and returns itself for every cell, so conditional formatting never applies.
 */
package com.solvalio.bb.table.model;

import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.layout.FrameMetrics;
import com.solvalio.bb.layout.LineSpacingStyle;
import com.solvalio.bb.text.LineSpacing;
import com.solvalio.bb.b.e.paragraph.NullLayer;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.measure.TableWidth;
import com.solvalio.font2.Alignment;

import java.awt.Color;

public class EmptyTableStyle extends NullLayer implements CellFactory {

	/**
	 * A shared instance; the class declares no fields, so one object can serve every caller.
	 */
	public static final EmptyTableStyle DEFAULT = new EmptyTableStyle();

	/**
	 * Null rather than zero, so a FallbackTableStyle using this as fallback also yields null when
	 * its primary has no width.
	 */
	@Override
	public TableWidth getWidth() {
		return null;
	}

	@Override
	public TableWidth getTableIndent() {
		return null;
	}

	@Override
	public TableWidth getTopCellMargin() {
		return null;
	}

	@Override
	public TableWidth getLeftCellMargin() {
		return null;
	}

	@Override
	public TableWidth getRightCellMargin() {
		return null;
	}

	@Override
	public TableWidth getBottomCellMargin() {
		return null;
	}

	@Override
	public TableBorder getTableTopBorder() {
		return null;
	}

	@Override
	public TableBorder getTableLeftBorder() {
		return null;
	}

	@Override
	public TableBorder getTableRightBorder() {
		return null;
	}

	@Override
	public TableBorder getTableBottomBorder() {
		return null;
	}

	@Override
	public TableBorder getInsideHorizontalBorder() {
		return null;
	}

	@Override
	public TableBorder getInsideVerticalBorder() {
		return null;
	}

	@Override
	public Boolean isFixedLayout() {
		return null;
	}

	@Override
	public Integer getGridSpan() {
		return null;
	}

	@Override
	public Boolean isNoWrap() {
		return null;
	}

	@Override
	public Boolean isHeader() {
		return null;
	}

	@Override
	public BorderStyle getLeftBorder() {
		return null;
	}

	@Override
	public BorderStyle getRightBorder() {
		return null;
	}

	@Override
	public BorderStyle getTopBorder() {
		return null;
	}

	@Override
	public BorderStyle getBottomBorder() {
		return null;
	}

	@Override
	public Alignment.VerticalAlignment getVerticalAlignment() {
		return null;
	}

	@Override
	public int getRowSpan() {
		// Returns -1 rather than null because the return type is primitive int.
		return -1;
	}

	@Override
	public LineSpacingStyle.LineRule getRowHeightRule() {
		return null;
	}

	@Override
	public Measure getRowHeight() {
		return null;
	}

	/**
	 * Unlike the other getters this returns false, not null, so callers see cant-split as
	 * explicitly off.
	 */
	@Override
	public Boolean getCantSplit() {
		return false;
	}

	@Override
	public Boolean isLeftAligned() {
		return null;
	}

	@Override
	public Boolean isRightAligned() {
		return null;
	}

	@Override
	public Float getTableIndentInPoints() {
		return null;
	}

	/**
	 * Unlike the other getters this one is not an interface override; it always returns null.
	 */
	public Color getColor2() {
		return null;
	}

	@Override
	public FrameMetrics getFloatingPosition() {
		return null;
	}

	@Override
	public Integer getColumnBandSize() {
		return null;
	}

	@Override
	public Integer getRowBandSize() {
		return null;
	}

	@Override
	public TableFormat createCell(int row, int rowCount, Integer rowBandSize, TableLook look) {
		// Returns itself whatever the row, band size or look, so band and first/last-row lookups
		// never change the result.
		return this;
	}

	@Override
	public TableFormat createMergedCell(int row, int rowCount, Integer rowBandSize, int column, int columnCount,
			Integer columnBandSize, TableLook look) {
		return this;
	}

	@Override
	public Color getBackgroundColor() {
		return null;
	}

	@Override
	public TableWidth getTopPadding() {
		return null;
	}

	@Override
	public TableWidth getLeftPadding() {
		return null;
	}

	@Override
	public TableWidth getRightPadding() {
		return null;
	}

	@Override
	public TableWidth getBottomPadding() {
		return null;
	}

	/**
	 * FallbackTableStyle substitutes TableLook.DEFAULT when both of its sources return null, as
	 * this one does.
	 */
	@Override
	public TableLook getTableLook() {
		return null;
	}

	@Override
	public Boolean isBidiVisual() {
		return null;
	}

	@Override
	public BorderStyle getInsideHBorder() {
		return null;
	}

	@Override
	public BorderStyle getInsideVBorder() {
		return null;
	}

}
