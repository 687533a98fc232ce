/*
 * Sets word spacing (Tw) in the processor's text parameters or a GraphicsState's, and exposes it
 * as the value of DoubleValueOperator.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class WordSpacingOperator implements DoubleValueOperator {
	protected double wordSpacing;

	public WordSpacingOperator(double wordSpacing) {
		this.wordSpacing = wordSpacing;
	}
	
	@Override
	public void apply(ContentProcessor processor) {
		processor.getState().params.wordSpacing = wordSpacing;
	}

	@Override
	public void writeTo(ContentStreamWriter writer) {
		writer.writeNumberOperator("Tw", wordSpacing); //$NON-NLS-1$
	}
	
	@Override
	public void applyTo(GraphicsState graphicsState) {
		// Updates the same field as apply, but on the GraphicsState's imageParams.
		graphicsState.imageParams.wordSpacing = wordSpacing;
	}

	@Override
	public ContentOperator copy() {
		return new WordSpacingOperator(wordSpacing);
	}

	@Override
	public String getName() {
		return "Tw"; //$NON-NLS-1$
	}

	@Override
	public double getValue() {
		return wordSpacing;
	}

	@Override
	public void setValue(double value) {
		// The new value is what later calls to apply, applyTo and writeTo use.
		wordSpacing = value;
	}

	/**
	 * Negation flips the sign, so 1.5 becomes -1.5.
	 */
	@Override
	public void negate() {
		wordSpacing = -wordSpacing;
	}

}
