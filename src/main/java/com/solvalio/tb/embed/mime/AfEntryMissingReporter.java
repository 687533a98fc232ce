/*
 * Reports a missing AF entry instead of repairing it, adding one result per call no matter how
 * many files the set holds.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.content.Context2;

import java.util.Set;

public class AfEntryMissingReporter implements AfEntryHandler {

	@Override
	public void bindAf(Set<PdfDictionary> files, Context2 model) {
		model.getOptions().addResult(new PageEntry("Embedded Files", "AF entry missing for embedded file(s)", -1, true));
	}

}
