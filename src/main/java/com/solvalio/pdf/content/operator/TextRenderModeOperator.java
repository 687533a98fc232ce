/*
 * Holds the Tr text rendering mode as an int. The value is stored in the processor's text state or
 * in a replayed GraphicsState's imageParams, and written as a Tr integer operator. It is passed
 * through without checks, so any int reaches both the state and the output.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class TextRenderModeOperator implements NegatableOperator {
	protected int textRenderMode;

	public TextRenderModeOperator(int textRenderMode) {
		this.textRenderMode = textRenderMode;
	}

	@Override
	public void apply(ContentProcessor contentProcessor) {
		contentProcessor.getState().textState.textRenderMode = textRenderMode;
	}

	@Override
	public void writeTo(ContentStreamWriter contentStreamWriter) {
		contentStreamWriter.writeIntOperator("Tr", textRenderMode);
	}

	@Override
	public void applyTo(GraphicsState graphicsState) {
		graphicsState.imageParams.textRenderMode = textRenderMode;
	}

	public int getTextRenderMode() {
		return textRenderMode;
	}

	/**
	 * Returns the value just stored, so callers can chain the assignment.
	 */
	public int setTextRenderMode(int textRenderMode) {
		this.textRenderMode = textRenderMode;
		return this.textRenderMode;
	}

	@Override
	public ContentOperator copy() {
		return new TextRenderModeOperator(textRenderMode);
	}

	@Override
	public String getName() {
		return "Tr";
	}

	@Override
	public void negate() {
	}

}
