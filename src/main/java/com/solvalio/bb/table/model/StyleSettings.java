/*
 * Declares the row settings a table style supplies: height rule, row height and whether rows may
 * split.
 */
package com.solvalio.bb.table.model;

import com.solvalio.bb.layout.LineSpacingStyle;
import com.solvalio.bb.measure.Measure;

public interface StyleSettings {
	public LineSpacingStyle.LineRule getRowHeightRule();

	public Measure getRowHeight();

	public Boolean getCantSplit();
}
