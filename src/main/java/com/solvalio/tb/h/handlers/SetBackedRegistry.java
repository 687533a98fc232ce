/*
 * Adds a UnicodeFontCheck to BasicPipeline's filters, passing in the caller's own set rather than
 * creating a new one as the HashSet-based registries do.
 */
package com.solvalio.tb.h.handlers;

import com.solvalio.tb.content.Context2;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.pdfa.font.UnicodeFontCheck;

import java.util.Set;

public class SetBackedRegistry extends BasicPipeline {

	public SetBackedRegistry(Context2 context, Set<PdfDictionary> pdfDictionaries) {
		
		super(context);
		
		
		filters.add(new UnicodeFontCheck(pdfDictionaries));
	}

}
