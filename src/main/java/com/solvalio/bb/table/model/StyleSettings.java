package com.solvalio.bb.table.model;

import com.solvalio.bb.text.LineSpacing;
import com.solvalio.bb.measure.Measure;

/**
 * Paragraph-level settings a table style can carry; a null return means unset.
 */
public interface StyleSettings {
	public LineSpacing.LineRule getLineRule();

	public Measure getFrame2();

	public Boolean isWidowControl();
}
