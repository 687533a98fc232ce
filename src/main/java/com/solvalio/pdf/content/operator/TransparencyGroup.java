/*
 * Holds a blend mode name. apply passes it to processor.setGraphicsStateName, applyToState stores
 * this operator itself in a GraphicsState field, and write emits nothing, so the mode is never
 * written back.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class TransparencyGroup implements GraphicsStateOperator {

	private String blendMode;

	public TransparencyGroup(String blendMode) {
		this.blendMode = blendMode;
	}

	@Override
	public void apply(ContentProcessor processor) {
		processor.setGraphicsStateName(blendMode);
	}

	@Override
	public void write(ContentStreamWriter writer) {
	}

	@Override
	public ContentOperator copy() {
		// Only the immutable name string is carried over, so the copy is fully independent of this
		// instance.
		return new TransparencyGroup(blendMode);
	}

	@Override
	public String getOperatorName() {
		return "BM";
	}

	public String getBlendMode() {
		return blendMode;
	}

	@Override
	public void applyToState(GraphicsState gs) {
		gs.font = this;
	}

}
