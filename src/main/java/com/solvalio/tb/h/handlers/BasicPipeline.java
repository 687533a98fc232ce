/*
 * Adds embedded-file handling to the base rule set. A filespec collector both visits objects and
 * listens, the parse check handles and listens, and the embedded-file check is only a handler.
 */
package com.solvalio.tb.h.handlers;

import com.solvalio.tb.content.Context2;
import com.solvalio.tb.embed.mime.EmbeddedFileParseCheck;
import com.solvalio.tb.embed.mime.FilespecCollector;
import com.solvalio.tb.embed.mime.PdfaEmbeddedFileCheck;

public class BasicPipeline extends BasePipeline {
	public BasicPipeline(Context2 options) {
		super(options);
	}

	@Override
	protected void registerFilters() {
		// These entries follow every BasePipeline filter, because registerFilters runs at the end
		// of that constructor.
		FilespecCollector fsFinder = new FilespecCollector();
		filters.add(fsFinder);
		listeners.add(fsFinder);

		EmbeddedFileParseCheck visitor = new EmbeddedFileParseCheck();
		handlers.add(visitor);
		listeners.add(visitor);

		PdfaEmbeddedFileCheck embeddedFileLinter = new PdfaEmbeddedFileCheck();
		handlers.add(embeddedFileLinter);
	}
}
