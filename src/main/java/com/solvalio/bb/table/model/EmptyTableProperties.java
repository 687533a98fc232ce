/*
 * Null-object version of TableStyleProperties in which every getter returns null, so a table using
 * it has no width, indent, margins, borders, layout, alignment, floating position, band sizes,
 * look or bidi setting of its own. The class has no fields, so one shared instance, EMPTY, carries
 * nothing from one use to the next.
 */
package com.solvalio.bb.table.model;

import com.solvalio.bb.layout.FrameMetrics;
import com.solvalio.bb.measure.TableWidth;

public class EmptyTableProperties implements TableStyleProperties {
	
	/**
	 * Shared instance; the implicit public constructor can make more, but they behave identically.
	 */
	public static final EmptyTableProperties EMPTY = new EmptyTableProperties(); 
	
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
	public TableLook getTableLook() {
		return null;
	}

	@Override
	public Boolean isBidiVisual() {
		return null;
	}

}
