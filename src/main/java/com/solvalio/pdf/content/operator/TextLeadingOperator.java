/*
 * Holds the TL text leading. The value is set into the processor's text state or into a replayed
 * GraphicsState's imageParams, or written as a TL number. negate flips the sign in place, e.g. 12
 * becomes -12.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class TextLeadingOperator implements NegatableOperator {
	protected double leading;

	public TextLeadingOperator(double leading) {
		this.leading = leading;
	}

	@Override
	public void apply(ContentProcessor contentProcessor) {
		contentProcessor.getState().textState.leading = leading;
	}

	@Override
	public void writeTo(ContentStreamWriter contentStreamWriter) {
		contentStreamWriter.writeNumberOperator("TL", leading);
	}

	@Override
	public void applyTo(GraphicsState graphicsState) {
		graphicsState.imageParams.leading = leading;
	}

	@Override
	public ContentOperator copy() {
		return new TextLeadingOperator(leading);
	}

	@Override
	public String getName() {
		return "TL";
	}

	public double getLeading() {
		return leading;
	}

	public void setLeading(double leading) {
		this.leading = leading;
	}

	@Override
	public void negate() {
		leading = -leading;
	}
}
