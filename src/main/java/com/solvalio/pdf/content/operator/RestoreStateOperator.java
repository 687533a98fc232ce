/*
 * Pops the graphics state. On a ContentProcessor it calls restoreState, and writing emits Q, which
 * needs a matching earlier save in the same stream.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class RestoreStateOperator implements ContentOperator {

	@Override
	public void apply(ContentProcessor contentProcessor) {
		contentProcessor.restoreState();
	}

	@Override
	public void writeTo(ContentStreamWriter contentStreamWriter) {
		contentStreamWriter.restoreState();
	}

	@Override
	public ContentOperator copy() {
		return new RestoreStateOperator();
	}

	@Override
	public String getName() {
		return "Q";
	}
}
