/*
 * Base rule set plus a UnicodeFontCheck over the given font dictionaries. It is added after the
 * constructor chain, so it is the last filter.
 */
package com.solvalio.tb.h.handlers;

import com.solvalio.tb.content.Context2;
import com.solvalio.tb.pdfa.font.UnicodeFontCheck;
import com.solvalio.pdf.objects.PdfDictionary;

import java.util.Set;

public class FontSetPipeline extends EmptyPipeline {
	public FontSetPipeline(Context2 ctx, Set<PdfDictionary> fontDicts) {
		super(ctx);
		filters.add(new UnicodeFontCheck(fontDicts));
	}
}
