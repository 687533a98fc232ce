/*
 * Supplies registerHandlers for BaseTypeRegistry, adding embedded-file handlers that land in the
 * type list ahead of the image checks. The filespec collector and the embedded file parse check
 * each sit in two lists, so one instance receives both kinds of callbacks.
 */
package com.solvalio.tb.h.handlers;

import com.solvalio.tb.content.Context2;
import com.solvalio.tb.embed.mime.EmbeddedFileParseCheck;
import com.solvalio.tb.embed.mime.FilespecCollector;
import com.solvalio.tb.embed.mime.PdfaEmbeddedFileCheck;

public class StandardRegistry extends BaseTypeRegistry {
	

	public StandardRegistry(Context2 context) {	
		super(context);
	}
	

	
	@Override
	protected void registerHandlers() {
		FilespecCollector collector = new FilespecCollector();
		types.add(collector);
		elements.add(collector);
		
		EmbeddedFileParseCheck check = new EmbeddedFileParseCheck();
		bindings.add(check);
		elements.add(check);
		
		bindings.add(new PdfaEmbeddedFileCheck());
	}


}
