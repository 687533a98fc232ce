/*
 * Verifies PDF/A-3b ZUGFeRD documents with the same pipeline as PdfA3uProfile, but uses a
 * DefaultTypeRegistry as content source. It picks a DemoLimitedDocument or a plain ErrorHandler
 * depending on DocumentUtils.isActive, wraps it with the document and this profile in a
 * DefaultContext, and attaches progress dispatch only when a listener exists. The ContentProcessor
 * fills the handler, which verify then returns. getStandardName extends the usual PDF/A name with
 * a ZUGFeRD suffix, and this profile reports non-strict where PdfA3uProfile reports strict.
 */
package com.solvalio.db.compliance;

import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.db.PreflightListener;
import com.solvalio.db.progress.AnalysisProgress;
import com.solvalio.db.progress.ConversionDispatcher;
import com.solvalio.tb.content.DefaultContext;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ContentProcessor;
import com.solvalio.tb.parser.ContentSource;
import com.solvalio.tb.parser.DemoLimitedDocument;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.tb.h.handlers.DefaultTypeRegistry;
import com.solvalio.pdf.PDFException;

public class ZugferdProfile extends LevelBBase implements ZugferdProfileType {

	/**
	 * False until setVerifying is called.
	 */
	private boolean embedded = false;

	@Override
	boolean isStrict() {
		return false;
	}

	@Override
	ErrorHandler verify(PdfaDocument doc, PreflightListener listener) throws PDFException {
		ErrorHandler handler;
		// The same handler choice as PdfA3uProfile, so results come back in a limited handler when
		// this check is true.
		if (DocumentUtils.isActive(doc.sourceDocument))
			handler = new DemoLimitedDocument(doc.sourceDocument, this, listener);
		else
			handler = new ErrorHandler(doc.sourceDocument, this, listener);
		
		DefaultContext context = new DefaultContext(doc, this, handler);

		// This is the one step that differs from PdfA3uProfile's pipeline.
		ContentSource source = new DefaultTypeRegistry(context);
		if (listener != null) {
			AnalysisProgress analysis = new AnalysisProgress(listener, context);
			ConversionDispatcher dispatcher = new ConversionDispatcher(analysis);
			source.setMarks(dispatcher.createListeners());
		}
		
		ContentProcessor processor = new ContentProcessor(context, source, listener);

		// A ConformanceException is printed and rethrown, since the partial handler is
		// incomplete.
		try {
			processor.runProcessing();
		} catch (ConformanceException ex) {
			ex.printStackTrace();
			throw new PDFException("Verification did not complete", ex);
		}

		// Returned only when processing finished without a ConformanceException.
		return handler;
	}

	@Override
	public String getName() {
		return "PDF/A-3b ZUGFeRD Verification";
	}

	@Override
	public String getDescription() {
		return "Verifies whether a PDF document is PDF/A-3b ZUGFeRD format compliant (does NOT verify the contents of embedded ZUGFeRD xml file)";
	}

	@Override
	public void setVerifying(boolean embedded) {
		this.embedded = embedded;
	}
	
	@Override
	public boolean isVerifying() {
		return embedded;
	}

	@Override
	public String getStandardName() {
		// For part "3" and level "B" this yields "PDF/A-3b ZUGFeRD".
		return "PDF/A-" + getPartNumber() + getConformanceLevel().toLowerCase() + " " + "ZUGFeRD";
	}
}
