package com.solvalio.db.compliance;

import com.solvalio.tb.colorspace.audit.ColorSpaceCounter;
import com.solvalio.rb.document.PdfDocumentInfo;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.db.PreflightListener;
import com.solvalio.db.progress.ConversionDispatcher;
import com.solvalio.db.progress.ConversionProgress;
import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.content.DefaultContext;
import com.solvalio.tb.h.handlers.ColorSetPipeline;
import com.solvalio.tb.h.handlers.SetBackedRegistry;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ContentProcessor;
import com.solvalio.tb.parser.ContentSource;
import com.solvalio.tb.parser.DemoLimitedDocument;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

import java.util.HashSet;

/**
 * <p>Class for attempting to convert non-PDF/A documents to PDF/A-2u.
 * </p>
 * 
 */
public class PdfA2uConversion extends PdfALevelU implements FixableProfile {

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.db.compliance.Profile#getName()
	 */
	@Override
	public String getName() {
		return "Convert to PDF/A-2u";
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.db.compliance.Profile#getDescription()
	 */
	@Override
	public String getDescription() {
		return "Converts a PDF document to be PDF/A-2u compliant";
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.db.compliance.Profile#isStrict()
	 */
	@Override
	boolean isStrict() {
		return true;
	}

	@Override
	ErrorHandler verify(PdfaDocument document, PreflightListener listener)
			throws PDFException {
		ErrorHandler results;
		
		if (DocumentUtils.isActive(document.sourceDocument))
			results = new DemoLimitedDocument(document.sourceDocument, this, listener);
		else
			results = new ErrorHandler(document.sourceDocument, this, listener);
		
		// The same ColorSpaceCounter is used in both passes: the context holds it in the first pass, and
		// ColorSetPipeline receives it in the second.
		ColorSpaceCounter counter = new ColorSpaceCounter();
		
		
		Context2 context = new DefaultContext(document, this, results, counter);
		// The same set goes to the registry in the first pass and to ColorSetPipeline in the
		// second. It links what the first pass records to what the second pass uses.
		HashSet enableOutputIntent = new HashSet<>();
		ContentSource registry = new SetBackedRegistry(context, enableOutputIntent);

		// The dispatcher is kept outside the if so the second pass can get its own listeners from
		// it.
		ConversionDispatcher progress = null;
		if (listener != null) {
			progress = new ConversionDispatcher(new ConversionProgress(listener, context));
			registry.setMarks(progress.createListeners());
		}
		
		
		ContentProcessor processor = new ContentProcessor(context, registry, listener);
		
		try {
			processor.runProcessing();
			
			
			// The second pass runs only if every first-pass result is both marked and enabled.
			// Otherwise the first-pass results are returned unchanged.
			if(!allChecksPassed(results))
				return results;

			// The results are cleared, so the handler returns only second-pass results plus the
			// passed flag.
			results.clear();
			
			// The context is marked dirty before the second pass starts.
			context.setDirty(true);
			ColorSetPipeline colorProcessor = new ColorSetPipeline(context, counter, enableOutputIntent);
			if(progress != null)colorProcessor.setMarks(progress.createListeners());
			
			ContentProcessor fontProcessor = new ContentProcessor(context, colorProcessor, listener);
			
			// The cast assumes the document info is a PdfDocumentInfo. Any other type throws
			// ClassCastException, which this method does not catch.
			PdfDocumentInfo bookmarkMgr = (PdfDocumentInfo) context.getDocument().sourceDocument.getDocumentInfo();
			bookmarkMgr.setCreator(null);
			bookmarkMgr.setProducer(null);
			
			fontProcessor.runProcessing();
			// The handler is marked passed only when the second pass finishes without a
			// ConformanceException.
			results.setPassed(true);
		} catch (ConformanceException e) {
			// A failure in either pass is recorded as a single result with page index -1, and the
			// method then returns normally.
			results.addResult(new PageEntry("Fix Failed", "Fix Failed: " + e.getMessage(), -1));
		}

		
		return results;
	}

	/**
	 * All checks were passed if every result is both marked and enabled.
	 * @param results
	 * @return
	 */
	private boolean allChecksPassed(ErrorHandler results ) {
		// With no page results at all, this returns true.
		for(Object item:results.getPages()){
			PageInfo pi = (PageInfo) item;
			if(!(pi.isMarked() && pi.isEnabled()))
				return false;
		}
		
		return true;
	}

}
