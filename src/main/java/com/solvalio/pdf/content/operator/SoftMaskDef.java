/*
 * Wraps a SoftMask. apply hands it to processor.applySoftMask, applyToState stores this operator
 * as the state's softMask, and write emits nothing, so the mask is never serialized.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.blend.SoftMask;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class SoftMaskDef implements GraphicsStateOperator {
	private SoftMask mask;
	
	public SoftMaskDef(SoftMask mask) {
		this.mask = mask;
	}

	@Override
	public void apply(ContentProcessor processor) {
		processor.applySoftMask(mask);
	}

	@Override
	public void write(ContentStreamWriter writer) {
	}
	
	@Override
	public ContentOperator copy() {
		// The copy refers to the same SoftMask instance rather than to a duplicate of it.
		return new SoftMaskDef(mask);
	}

	@Override
	public String getOperatorName() {
		return "SMask";
	}

	@Override
	public void applyToState(GraphicsState gs) {
		gs.softMask = this;
	}

	/**
	 * @return the mask
	 */
	public SoftMask getMask() {
		return mask;
	}
}
