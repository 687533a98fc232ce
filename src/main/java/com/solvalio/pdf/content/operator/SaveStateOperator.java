/*
 * Saves the graphics state: apply pushes it on the processor, writeTo delegates to the writer's
 * saveState, and the name is q.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class SaveStateOperator implements ContentOperator {
	@Override
	public void apply(ContentProcessor processor) {
		processor.saveState();
	}
	
	@Override
	public void writeTo(ContentStreamWriter writer) {
		writer.saveState();
	}
	
	@Override
	public ContentOperator copy() {
		return new SaveStateOperator();
	}
	
	@Override
	public String getName() {
		return "q"; //$NON-NLS-1$
	}
}
