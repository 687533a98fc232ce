/*
 * Holds the matrix for a Tm operator. apply and applyToState install a copy of it, so later
 * changes to the text state leave this operator unchanged. negate flips the y axis of the held
 * matrix in place.
 */
package com.solvalio.pdf.content.operator;

import java.awt.geom.AffineTransform;

import com.solvalio.pdf.content.ColorConstants;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class TextMatrixOperator implements NegatableOperator {
	protected AffineTransform matrix;

	public TextMatrixOperator(AffineTransform matrix) {
		this.matrix = matrix;
	}

	public void apply(ContentProcessor processor) {
		ColorConstants rs = processor.getRenderState();

		rs.textState.setMatrix(new AffineTransform(matrix));
	}

	public void write(ContentStreamWriter writer) {
		writer.setTextMatrix(matrix);
	}

	public AffineTransform getMatrix() {
		return matrix;
	}

	public void applyToState(GraphicsState gs) {
		gs.imageParams.setMatrix(new AffineTransform(matrix));
	}

	public ContentOperator copy() {
		// Copies the matrix deeply, so the copy and the original can be negated independently.
		return new TextMatrixOperator(new AffineTransform(matrix));
	}

	public String getOperatorName() {
		return "Tm";
	}

	public void setMatrix(AffineTransform matrix) {
		// Stores the reference without copying, so the caller's later changes to that matrix show
		// through here.
		this.matrix = matrix;
	}

	@Override
	public void negate() {
		// Concatenates a y-flip, which negates the m01 and m11 entries. For example, the identity
		// becomes [1 0 0 -1 0 0], and a second call restores it.
		matrix.scale(1, -1);
	}
}
