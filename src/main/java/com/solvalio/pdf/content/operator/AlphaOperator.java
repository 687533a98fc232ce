/*
 * Holds one alpha value and a flag that sends it to either stroking or filling. apply hands the
 * value to the processor's stroke or fill alpha, and applyTo records the operator in the graphics
 * state. getName reports CA or ca to match the flag.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class AlphaOperator implements GraphicsStateOperator {
	private float alpha;
	private boolean stroke;
	
	public AlphaOperator(float alpha, boolean stroke) {
		this.alpha = alpha;
		this.stroke = stroke;
	}
	
	@Override
	public void apply(ContentProcessor processor) {
		if (stroke)
			processor.setStrokeAlpha(alpha);
		else
			processor.setFillAlpha(alpha);
	}
	
	@Override
	public void writeTo(ContentStreamWriter writer) {
	}

	@Override
	public ContentOperator copy() {
		return new AlphaOperator(alpha, stroke);
	}
	
	public float getAlpha() {
		return alpha;
	}
	
	public boolean isStroke() {
		return stroke;
	}

	/**
	 * The operator object is stored rather than the bare float, so later readers get both the
	 * value and the stroke flag.
	 */
	@Override
	public void applyTo(GraphicsState graphicsState) {
		if (stroke)
			graphicsState.strokeAlpha = this;
		else
			graphicsState.fillAlpha = this;
	}

	@Override
	public String getName() {
		if (stroke)
			return "CA"; //$NON-NLS-1$
		else
			return "ca"; //$NON-NLS-1$
		
	}
}
