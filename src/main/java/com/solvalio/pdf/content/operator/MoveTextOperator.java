/*
 * Moves the text line origin by an offset given in text space, in either the processor's state or
 * a GraphicsState, and writes it as Td.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ColorConstants;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

import java.awt.geom.AffineTransform;

public class MoveTextOperator implements NegatableOperator {
	protected double tx;
	protected double ty;

	public MoveTextOperator(double x, double y) {
		this.tx = x;
		this.ty = y;
	}

	@Override
	public void apply(ContentProcessor processor) {
		ColorConstants state = processor.getState();
		AffineTransform textS = state.params.getTextMatrix();
		// translate concatenates, so the offset is scaled by the current text matrix: with a scale
		// of 2, an offset of (10, 5) moves the origin by (20, 10).
		textS.translate(tx, ty);
		state.params.setTextMatrix(textS);
	}
	
	@Override
	public void writeTo(ContentStreamWriter writer) {
		writer.writeNumbersOperator("Td", new double[] { tx, ty }); //$NON-NLS-1$
	}
	
	@Override
	public void applyTo(GraphicsState graphicsState) {
		AffineTransform textS = graphicsState.imageParams.getTextMatrix();
		textS.translate(tx, ty);
		graphicsState.imageParams.setTextMatrix(textS);
	}

	@Override
	public ContentOperator copy() {
		return new MoveTextOperator(tx, ty);
	}

	@Override
	public String getName() {
		return "Td"; //$NON-NLS-1$
	}

	/**
	 * Only the vertical offset flips: (3, 4) becomes (3, -4).
	 */
	@Override
	public void negate() {
		ty = -ty;
	}
}
