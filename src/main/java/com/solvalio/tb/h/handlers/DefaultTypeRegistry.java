/*
 * Builds on StandardPipeline by appending a ZugferdInvoiceCheck once the parent constructor has
 * finished, and by supplying a new ZugferdMetadataValidator from createDefaultType.
 */
package com.solvalio.tb.h.handlers;

import com.solvalio.tb.content.Context2;
import com.solvalio.tb.embed.mime.ZugferdInvoiceCheck;
import com.solvalio.tb.k.d.c.pdfa.ZugferdMetadataValidator;
import com.solvalio.tb.visitor.Visitable;

public class DefaultTypeRegistry extends StandardPipeline {

	public DefaultTypeRegistry(Context2 context) {		
		super(context);
		
		types.add(new ZugferdInvoiceCheck());
	}
	
	
	@Override
	protected Visitable createDefaultType() {
		return new ZugferdMetadataValidator();
	}
	
}
