/*
 * Marks the start of a tagged marked-content sequence. It changes nothing when applied and writes
 * the tag as a name operand of BMC.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfName;

public class MarkedContentOperator implements ContentOperator {
	protected String tag;
	
	public MarkedContentOperator(String tag) {
		this.tag = tag;
	}
	
	public String getTag() {
		return tag;
	}

	@Override
	public void apply(ContentProcessor processor) {
		// Nothing to do here
	}
	
	@Override
	public void writeTo(ContentStreamWriter writer) {
		writer.writeNameOperator("BMC", new PdfName(tag)); //$NON-NLS-1$
	}
	
	@Override
	public ContentOperator copy() {
		return new MarkedContentOperator(tag);
	}

	@Override
	public String getName() {
		return "BMC"; //$NON-NLS-1$
	}
}
