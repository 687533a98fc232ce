/*
 * Holds a line miter limit. On a ContentProcessor it calls setMiterLimit, replayed on a
 * GraphicsState it sets miterLimit, and writing emits an M operator unless the suppressed flag is
 * set.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class MiterLimitOperator implements GraphicsStateOperator {
	protected float miterLimit;
	private boolean suppressed;

	public MiterLimitOperator(float miterLimit) {
		this.miterLimit = miterLimit;
	}

	@Override
	public void applyTo(GraphicsState graphicsState) {
		graphicsState.miterLimit = miterLimit;
	}

	@Override
	public void apply(ContentProcessor contentProcessor) {
		contentProcessor.setMiterLimit(miterLimit);
	}

	@Override
	public void writeTo(ContentStreamWriter contentStreamWriter) {
		if (!suppressed) {
			contentStreamWriter.writeNumberOperator("M", miterLimit);
		}
	}

	@Override
	public ContentOperator copy() {
		// The copy starts with suppressed false, whatever this operator's flag is.
		return new MiterLimitOperator(miterLimit);
	}

	@Override
	public String getName() {
		return "M";
	}

}
