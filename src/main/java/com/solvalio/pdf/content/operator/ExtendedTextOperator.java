/*
 * Graphics-state operator that also exposes a color converter through getMetrics and a visibility
 * flag.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.rb.colorspace.ColorConverter;

public interface ExtendedTextOperator extends GraphicsStateOperator {

	ColorConverter getMetrics();

	boolean isVisible();

	@Override
	ContentOperator copy();


}
