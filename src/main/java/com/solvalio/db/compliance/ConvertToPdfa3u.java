/*
 * Converts a document toward PDF/A-3u in two ContentProcessor passes over one shared context: a
 * FontSetPipeline pass that checks, then a PaintSetPipeline pass that converts. Both pipelines get
 * the same HashSet, so whatever the first pass puts in it is visible to the second. The context
 * and the second pipeline also share one ColorSpaceCounter. If any page entry from the first pass
 * is not both marked and enabled, those findings are returned unchanged. A ConformanceException
 * during either pass becomes a "Fix Failed" entry with page -1.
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
import com.solvalio.tb.h.handlers.FontSetPipeline;
import com.solvalio.tb.h.handlers.PaintSetPipeline;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ContentProcessor;
import com.solvalio.tb.parser.DemoLimitedDocument;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

import java.util.HashSet;
import java.util.Iterator;

public class ConvertToPdfa3u extends LevelUBase implements FixableProfile {

	@Override
	public String getName() {
		return "Convert to PDF/A-3u";
	}

	@Override
	public String getDescription() {
		return "Converts a PDF document to be PDF/A-3u compliant";
	}

	@Override
	boolean isStrict() {
		return true;
	}

	@Override
	ErrorHandler verify(PdfaDocument document, PreflightListener pp) throws PDFException {

		// Convert the document
		ErrorHandler errorHandler = null;
		if (DocumentUtils.isActive(document.sourceDocument)) {
			errorHandler = new DemoLimitedDocument(document.sourceDocument, this, pp);
		} else {
			errorHandler = new ErrorHandler(document.sourceDocument, this, pp);
		}

		ColorSpaceCounter color = new ColorSpaceCounter();
		Context2 context = new DefaultContext(document, this, errorHandler,
				color);

		HashSet seenBefore = new HashSet<>();

		FontSetPipeline pipeline = new FontSetPipeline(context, seenBefore);
		ConversionDispatcher dispatcher = null;
		// Listeners exist only when pp is non-null. Each pass gets a fresh set from one
		// dispatcher, so the dispatcher must be kept for the second pass.
		if (pp != null) {
			dispatcher = new ConversionDispatcher(new ConversionProgress(pp, context));
			pipeline.setMarks(dispatcher.createListeners());
		}
		ContentProcessor processor1 = new ContentProcessor(context, pipeline, pp);

		try {
			processor1.runProcessing();

			if (!allCompliant(errorHandler)) {
				return errorHandler;
			}

			// Results of the compliant first pass are discarded, so the returned handler reflects
			// only the conversion pass.
			errorHandler.clear();

			context.setDirty(true);

			PaintSetPipeline p2 = new PaintSetPipeline(context, color, seenBefore);
			if (dispatcher != null) {
				p2.setMarks(dispatcher.createListeners());
			}
			ContentProcessor processor2 = new ContentProcessor(context, p2, pp);

			PdfDocumentInfo documentInfo = (PdfDocumentInfo) context.getDocument().sourceDocument.getDocumentInfo();
			// These removals happen before processor2 runs, so they remain even if that pass
			// fails.
			documentInfo.setXMPMetadata((byte[]) null);
			documentInfo.setInfoDictionary(null);

			processor2.runProcessing();

			// Skipped when a ConformanceException is thrown, so a failed fix leaves only the "Fix
			// Failed" entry without the passed flag.
			errorHandler.setPassed(true);
		} catch (ConformanceException e) {
			errorHandler.addResult(new PageEntry("Fix Failed",
					"Fix Failed: " + e.getMessage(), -1));
		}

		return errorHandler;
	}

	// True only when every reported entry is both marked and enabled
	private boolean allCompliant(ErrorHandler errorHandler) {
		// An empty list returns true. Example: entries (marked, enabled) of (true, true) then
		// (false, true) return false at the second entry.
		Iterator iterator = errorHandler.getPages().iterator();
		while (iterator.hasNext()) {
			PageInfo pi = (PageInfo) iterator.next();
			if (!(pi.isMarked() && pi.isEnabled()))
				return false;
		}

		return true;
	}
}
