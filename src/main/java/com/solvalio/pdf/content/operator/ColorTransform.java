/*
 * Carries two overprint flags. apply hands them to the processor, and applyToState stores this
 * operator itself as the state's colorTransform. write emits nothing, so the flags are never
 * written back into a content stream.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class ColorTransform implements GraphicsStateOperator {

	private boolean overprintStroke;
	private boolean overprintFill;

	public ColorTransform(boolean overprintStroke, boolean overprintFill) {
		this.overprintStroke = overprintStroke;
		this.overprintFill = overprintFill;
	}

	@Override
	public void apply(ContentProcessor processor) {
		processor.setFillOverprint(overprintStroke);
		processor.setStrokeOverprint(overprintFill);
	}

	@Override
	public void write(ContentStreamWriter writer) {
	}

	@Override
	public ContentOperator copy() {
		// Only the two booleans are copied, so the copy keeps no link to this instance.
		return new ColorTransform(overprintStroke, overprintFill);
	}

	@Override
	public String getOperatorName() {
		return "OP";
	}

	@Override
	public void applyToState(GraphicsState gs) {
		gs.colorTransform = this;
	}
}
