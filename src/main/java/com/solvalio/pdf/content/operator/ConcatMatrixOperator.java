/*
 * Carries a cm transformation matrix. It is applied to a ContentProcessor through concatTransform,
 * folded into a standalone GraphicsState's transform, or written back as a cm operator.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

import java.awt.geom.AffineTransform;

public class ConcatMatrixOperator implements GraphicsStateOperator {
	protected AffineTransform transform;

	public ConcatMatrixOperator(AffineTransform transform) {
		this.transform = transform;
	}

	@Override
	public void apply(ContentProcessor contentProcessor) {
		contentProcessor.concatTransform(transform);
	}

	@Override
	public void writeTo(ContentStreamWriter contentStreamWriter) {
		contentStreamWriter.concatMatrix(transform);
	}

	public AffineTransform getTransform() {
		return transform;
	}

	@Override
	public void applyTo(GraphicsState graphicsState) {
		// concatenate multiplies on the right, so this matrix acts on coordinates before the
		// existing transform does.
		graphicsState.transform.concatenate(transform);
	}

	@Override
	public ContentOperator copy() {
		// The copy gets its own AffineTransform, so later edits to either matrix stay separate.
		return new ConcatMatrixOperator(new AffineTransform(transform));
	}

	@Override
	public String getName() {
		return "cm";
	}
}
