/*
 * Converts a document toward PDF/A-2b in two ContentProcessor passes over one shared context. The
 * first pass runs a BasicPipeline and records findings in the ErrorHandler. If any recorded page
 * entry is not both marked and enabled, those findings are returned and nothing is converted.
 * Otherwise the findings are cleared, the context is marked dirty, the XMP metadata and Info
 * dictionary are removed, and a ConfiguredRegistry pass, sharing the context's ColorSpaceCounter,
 * does the conversion. A ConformanceException in either pass becomes a "Fix Failed" entry instead
 * of an exception.
 */
package com.solvalio.db.compliance;

import com.solvalio.rb.document.PdfDocumentInfo;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.db.PreflightListener;
import com.solvalio.db.progress.ConversionDispatcher;
import com.solvalio.db.progress.ConversionProgress;
import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.colorspace.audit.ColorSpaceCounter;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.content.DefaultContext;
import com.solvalio.tb.h.handlers.BasicPipeline;
import com.solvalio.tb.h.handlers.ConfiguredRegistry;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ContentProcessor;
import com.solvalio.tb.parser.DemoLimitedDocument;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

import java.util.Iterator;

public class ConvertToPdfa2b extends LevelBProfile implements FixableProfile {

	@Override
	public String getName() {
		return "Convert to PDF/A-2b";
	}

	@Override
	public String getDescription() {
		return "Converts a PDF document to be PDF/A-2b compliant";
	}

	@Override
	boolean isStrict() {
		return true;
	}

	@Override
	ErrorHandler verify(PdfaDocument document, PreflightListener pp) throws PDFException {

		// Convert the document
		ErrorHandler errorHandler = null;
		// DocumentUtils.isActive on the source document decides whether findings go to a
		// DemoLimitedDocument or to a plain ErrorHandler; after this point both are used only
		// through the ErrorHandler type.
		if (DocumentUtils.isActive(document.sourceDocument)) {
			errorHandler = new DemoLimitedDocument(document.sourceDocument, this, pp);
		} else {
			errorHandler = new ErrorHandler(document.sourceDocument, this, pp);
		}

		ColorSpaceCounter counter = new ColorSpaceCounter();
		Context2 context = new DefaultContext(document, this, errorHandler, counter);

		BasicPipeline pipeline = new BasicPipeline(context);
		ConversionDispatcher dispatcher = null;
		// Progress is wired only when a listener is given. Each pass takes its own listener set
		// from the same dispatcher, so both passes report through one ConversionProgress.
		if (pp != null) {
			dispatcher = new ConversionDispatcher(new ConversionProgress(pp, context));
			pipeline.setMarks(dispatcher.createListeners());
		}
		ContentProcessor processor1 = new ContentProcessor(context, pipeline, pp);

		try {
			processor1.runProcessing();

			if (!allPagesCompliant(errorHandler)) {
				return errorHandler;
			}

			// Findings from a fully compliant first pass are dropped, so the handler holds only
			// what the conversion pass reports.
			errorHandler.clear();

			context.setDirty(true);

			ConfiguredRegistry registry = new ConfiguredRegistry(context, counter);
			if (dispatcher != null) {
				registry.setMarks(dispatcher.createListeners());
			}
			ContentProcessor processor2 = new ContentProcessor(context, registry, pp);

			PdfDocumentInfo documentInfo = (PdfDocumentInfo) context.getDocument().sourceDocument.getDocumentInfo();
			// This is done before processor2 runs, so if that pass throws, both removals have
			// already happened.
			documentInfo.setXMPMetadata((byte[]) null);
			documentInfo.setInfoDictionary(null);

			processor2.runProcessing();

			// Reached only when the second pass ends without a ConformanceException; the failure
			// path leaves the passed flag unset.
			errorHandler.setPassed(true);
		} catch (ConformanceException e) {
			errorHandler.addResult(new PageEntry("Fix Failed",
					"Fix Failed: " + e.getMessage(), -1));
		}

		return errorHandler;
	}

	// True only when every reported entry is both marked and enabled
	private boolean allPagesCompliant(ErrorHandler errorHandler) {
		// An empty page list returns true. Example: entries (marked, enabled) of (true, true) then
		// (true, false) return false at the second entry.
		Iterator iterator = errorHandler.getPages().iterator();
		while (iterator.hasNext()) {
			PageInfo pi = (PageInfo) iterator.next();
			if (!(pi.isMarked() && pi.isEnabled()))
				return false;
		}

		return true;
	}
}
