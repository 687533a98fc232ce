/*
 * Stores a rendering intent name for the ri operator. write wraps the name back into a PdfName,
 * applyToState records it on a GraphicsState, and apply leaves the processor untouched.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfName;

public class RenderingIntentOperator implements GraphicsStateOperator {

	private String intent;

	public RenderingIntentOperator(PdfName name) {
		// Keeps only the name string; the PdfName object itself is not retained.
		intent = name.getName();
	}

	public RenderingIntentOperator(String intent) {
		this.intent = intent;
	}

	@Override
	public void applyToState(GraphicsState gs) {
		gs.label = intent;
	}

	@Override
	public void apply(ContentProcessor processor) {
	}

	@Override
	public void write(ContentStreamWriter writer) {
		// Builds a new PdfName from the stored string on each write.
		writer.writeNameOperator("ri", new PdfName(intent));
	}

	@Override
	public ContentOperator copy() {
		return new RenderingIntentOperator(intent);
	}

	@Override
	public String getOperatorName() {
		return "ri";
	}

}
