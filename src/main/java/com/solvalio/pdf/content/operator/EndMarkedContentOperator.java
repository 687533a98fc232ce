/*
 * Ends a marked-content sequence. apply leaves the processor unchanged and write emits only the
 * EMC keyword, so the operator's whole effect is in the written stream.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class EndMarkedContentOperator implements ContentOperator {
	public void apply(ContentProcessor processor) {
	}

	public void write(ContentStreamWriter writer) {
		writer.writeOperator("EMC");
	}

	public ContentOperator copy() {
		return new EndMarkedContentOperator();
	}

	public String getOperatorName() {
		return "EMC";
	}
}
