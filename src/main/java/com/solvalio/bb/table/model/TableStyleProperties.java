/*
 * Getters for table-wide style settings: width and indent, default cell margins, outer and inside
 * borders, layout, alignment, floating position, banding, table look and visual bidi ordering.
 * Object return types let null mean the value is unset.
 */
package com.solvalio.bb.table.model;

public interface TableStyleProperties {
	com.solvalio.bb.measure.TableWidth getWidth();

	com.solvalio.bb.measure.TableWidth getTableIndent();

	com.solvalio.bb.measure.TableWidth getTopCellMargin();

	com.solvalio.bb.measure.TableWidth getLeftCellMargin();

	com.solvalio.bb.measure.TableWidth getRightCellMargin();

	com.solvalio.bb.measure.TableWidth getBottomCellMargin();

	TableBorder getTableTopBorder();

	TableBorder getTableLeftBorder();

	TableBorder getTableRightBorder();

	TableBorder getTableBottomBorder();

	TableBorder getInsideHorizontalBorder();

	TableBorder getInsideVerticalBorder();

	Boolean isFixedLayout();

	Boolean isLeftAligned();

	Boolean isRightAligned();

	/**
	 * Indent as a Float, next to the TableWidth form from getTableIndent.
	 */
	Float getTableIndentInPoints();

	com.solvalio.bb.layout.FrameMetrics getFloatingPosition();

	Integer getColumnBandSize();

	Integer getRowBandSize();

	com.solvalio.bb.table.model.TableLook getTableLook();
	
	Boolean isBidiVisual();
}
