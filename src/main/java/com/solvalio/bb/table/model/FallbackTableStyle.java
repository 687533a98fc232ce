/*
 * Merges two table-level style sources: each getter asks primary and consults fallback only when
 * primary returns null. A false or zero value from primary is kept, because only null falls
 * through. getTableLook additionally substitutes TableLook.DEFAULT when both sources return null,
 * so it never returns null. Every other getter returns null when neither source sets the value.
 */
package com.solvalio.bb.table.model;

import com.solvalio.bb.layout.FrameMetrics;
import com.solvalio.bb.measure.TableWidth;

public class FallbackTableStyle implements TableStyleProperties {

	/**
	 * Checked non-null in the constructor and never reassigned in this class, so the getters call
	 * it without null checks.
	 */
	private TableStyleProperties primary;
	/**
	 * Only its table-level getters are called in this class; getFallback exposes it.
	 */
	private CellFactory fallback;

	public FallbackTableStyle(TableStyleProperties primary, CellFactory fallback) {
		// Both arguments are required; if either is null, IllegalArgumentException is thrown
		// before any field is set.
		if (primary != null && fallback != null) {
			this.primary = primary;
			this.fallback = fallback;
		} else {
			throw new IllegalArgumentException("params can not be null");
		}

	}

	@Override
	public TableWidth getWidth() {
		// Every getter follows this pattern: a null primary width with a fallback width set
		// returns the fallback's width, and both null returns null.
		TableWidth width = primary.getWidth();
		if (width == null) {
			width = fallback.getWidth();
		}

		return width;
	}

	@Override
	public TableWidth getTableIndent() {
		TableWidth indent = primary.getTableIndent();
		if (indent == null) {
			indent = fallback.getTableIndent();
		}

		return indent;
	}

	@Override
	public TableWidth getTopCellMargin() {
		TableWidth topMargin = primary.getTopCellMargin();
		if (topMargin == null) {
			topMargin = fallback.getTopCellMargin();
		}

		return topMargin;
	}

	@Override
	public TableWidth getLeftCellMargin() {
		TableWidth leftMargin = primary.getLeftCellMargin();
		if (leftMargin == null) {
			leftMargin = fallback.getLeftCellMargin();
		}

		return leftMargin;
	}

	@Override
	public TableWidth getRightCellMargin() {
		TableWidth rightMargin = primary.getRightCellMargin();
		if (rightMargin == null) {
			rightMargin = fallback.getRightCellMargin();
		}

		return rightMargin;
	}

	@Override
	public TableWidth getBottomCellMargin() {
		TableWidth bottomMargin = primary.getBottomCellMargin();
		if (bottomMargin == null) {
			bottomMargin = fallback.getBottomCellMargin();
		}

		return bottomMargin;
	}

	@Override
	public TableBorder getTableTopBorder() {
		TableBorder topBorder = primary.getTableTopBorder();
		if (topBorder == null) {
			topBorder = fallback.getTableTopBorder();
		}

		return topBorder;
	}

	@Override
	public TableBorder getTableLeftBorder() {
		TableBorder leftBorder = primary.getTableLeftBorder();
		if (leftBorder == null) {
			leftBorder = fallback.getTableLeftBorder();
		}
		return leftBorder;
	}

	@Override
	public TableBorder getTableRightBorder() {
		TableBorder rightBorder = primary.getTableRightBorder();
		if (rightBorder == null) {
			rightBorder = fallback.getTableRightBorder();
		}
		return rightBorder;
	}

	@Override
	public TableBorder getTableBottomBorder() {
		TableBorder bottomBorder = primary.getTableBottomBorder();
		if (bottomBorder == null) {
			bottomBorder = fallback.getTableBottomBorder();
		}
		return bottomBorder;
	}

	@Override
	public TableBorder getInsideHorizontalBorder() {
		TableBorder insideHorizontalBorder = primary.getInsideHorizontalBorder();
		if (insideHorizontalBorder == null) {
			insideHorizontalBorder = fallback.getInsideHorizontalBorder();
		}
		return insideHorizontalBorder;
	}

	@Override
	public TableBorder getInsideVerticalBorder() {
		TableBorder insideVerticalBorder = primary.getInsideVerticalBorder();
		if (insideVerticalBorder == null) {
			insideVerticalBorder = fallback.getInsideVerticalBorder();
		}
		return insideVerticalBorder;
	}

	@Override
	public Boolean isFixedLayout() {
		// A Boolean.FALSE from primary stops the lookup, so primary can turn fixed layout off even
		// when fallback turns it on.
		Boolean fixedLayout = primary.isFixedLayout();
		if (fixedLayout == null) {
			fixedLayout = fallback.isFixedLayout();
		}
		return fixedLayout;
	}

	public CellFactory getFallback() {
		return fallback;
	}

	public TableStyleProperties getPrimary() {
		return primary;
	}

	@Override
	public Boolean isLeftAligned() {
		Boolean leftAligned = primary.isLeftAligned();
		if (leftAligned == null) {
			leftAligned = fallback.isLeftAligned();
		}
		return leftAligned;
	}

	@Override
	public Boolean isRightAligned() {
		Boolean rightAligned = primary.isRightAligned();
		if (rightAligned == null) {
			rightAligned = fallback.isRightAligned();
		}
		return rightAligned;
	}

	@Override
	public Float getTableIndentInPoints() {
		// Resolved separately from getTableIndent, so primary could supply one value and fallback
		// the other.
		Float indentPoints = primary.getTableIndentInPoints();
		if (indentPoints == null) {
			indentPoints = fallback.getTableIndentInPoints();
		}
		return indentPoints;
	}

	@Override
	public FrameMetrics getFloatingPosition() {
		FrameMetrics position = primary.getFloatingPosition();
		if (position == null) {
			position = fallback.getFloatingPosition();
		}
		return position;
	}

	@Override
	public Integer getColumnBandSize() {
		Integer columnBandSize = primary.getColumnBandSize();
		if (columnBandSize == null) {
			columnBandSize = fallback.getColumnBandSize();
		}
		return columnBandSize;
	}

	@Override
	public Integer getRowBandSize() {
		Integer rowBandSize = primary.getRowBandSize();
		if (rowBandSize == null) {
			rowBandSize = fallback.getRowBandSize();
		}
		return rowBandSize;
	}

	@Override
	public TableLook getTableLook() {
		TableLook look = primary.getTableLook();

		if (look == null) {
			look = fallback.getTableLook();
		}

		// This final default is why the table look is never null for callers.
		if (look == null) {
			look = TableLook.DEFAULT;
		}

		return look;
	}

	@Override
	public Boolean isBidiVisual() {
		Boolean bidiVisual = primary.isBidiVisual();
		if (bidiVisual == null) {
			bidiVisual = fallback.isBidiVisual();
		}

		return bidiVisual;
	}

}
