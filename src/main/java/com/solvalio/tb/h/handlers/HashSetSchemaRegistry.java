/*
 * StandardPipeline's handler set plus one UnicodeFontCheck appended to types, backed by a new
 * empty HashSet that no caller holds.
 */
package com.solvalio.tb.h.handlers;

import com.solvalio.tb.content.Context2;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.pdfa.font.UnicodeFontCheck;

import java.util.HashSet;

public class HashSetSchemaRegistry extends StandardPipeline {

	public HashSetSchemaRegistry(Context2 context) {
		
		super(context);
		
		
		types.add(new UnicodeFontCheck(new HashSet<PdfDictionary>()));
		
	}

}
