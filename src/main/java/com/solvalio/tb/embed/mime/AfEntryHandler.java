/*
 * Action run with the embedded file specs not found in any AF array; the two implementations here
 * either add them to the catalog's AF array or report them.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.parser.ConformanceException;

import java.util.Set;

public interface AfEntryHandler {
	
	public void bindAf(Set<PdfDictionary> files, Context2 input) throws PDFException, ConformanceException;

}
