/*
 * Holds a Tc character-spacing value. It sets the value into the live text state of a
 * ContentProcessor or into a standalone GraphicsState's imageParams, and writes it back as a Tc
 * number operator. Through SpacingOperator the value can be read, replaced or sign-flipped in
 * place.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class CharSpacingOperator implements SpacingOperator {
	protected double charSpacing;

	public CharSpacingOperator(double charSpacing) {
		this.charSpacing = charSpacing;
	}

	@Override
	public void apply(ContentProcessor contentProcessor) {
		contentProcessor.getState().textState.charSpacing = charSpacing;
	}

	@Override
	public void writeTo(ContentStreamWriter contentStreamWriter) {
		contentStreamWriter.writeNumberOperator("Tc", charSpacing);
	}

	@Override
	public void applyTo(GraphicsState graphicsState) {
		graphicsState.imageParams.charSpacing = charSpacing;
	}

	@Override
	public ContentOperator copy() {
		return new CharSpacingOperator(charSpacing);
	}

	@Override
	public String getName() {
		return "Tc";
	}

	@Override
	public double getSpacing() {
		return charSpacing;
	}

	@Override
	public void setSpacing(double charSpacing) {
		this.charSpacing = charSpacing;
	}

	@Override
	public void negate() {
		// Flips the sign in place, e.g. 0.5 becomes -0.5, and a second call restores it.
		charSpacing = -charSpacing;
	}
}
