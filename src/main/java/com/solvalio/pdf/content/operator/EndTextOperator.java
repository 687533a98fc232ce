/*
 * Ends a text object. apply finishes and then clears the pending text only when one is open, so a
 * stray ET changes nothing in the processor, while writeTo always writes ET.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class EndTextOperator implements ContentOperator {
	@Override
	public void apply(ContentProcessor processor) {
		if (processor.getState().params.isTextOpen()) {
			processor.finishText();
			processor.clearText();
		}
	}
	
	@Override
	public void writeTo(ContentStreamWriter writer) {
		writer.writeOperator("ET"); //$NON-NLS-1$
	}

	@Override
	public ContentOperator copy() {
		return new EndTextOperator();
	}

	@Override
	public String getName() {
		return "ET"; //$NON-NLS-1$
	}
}
