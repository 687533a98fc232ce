/*
 * Checks a document against PDF/A-2u. verify builds a result handler, a DefaultContext that shares
 * it and a HashSetRegistry as the content source, adds progress notifiers through setMarks when a
 * listener is given, then runs a ContentProcessor. A ConformanceException ends the call with a
 * PDFException instead of returning partial results. The verifying flag is only stored and
 * returned.
 */
package com.solvalio.db.compliance;

import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.db.PreflightListener;
import com.solvalio.db.progress.AnalysisProgress;
import com.solvalio.db.progress.ConversionDispatcher;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.DefaultContext;
import com.solvalio.tb.h.handlers.HashSetRegistry;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ContentProcessor;
import com.solvalio.tb.parser.ContentSource;
import com.solvalio.tb.parser.DemoLimitedDocument;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

/**
 * <p>Class for verifying whether a pdf is PDF/A-2u compliant.</p>
 * 
 */
public class PdfA2uProfile extends PdfALevelU implements Verifiable {
	
	/** Value set through setVerifying. */
	private boolean verifying;

	/* (non-Javadoc)
	 * @see com.solvalio.db.compliance.Profile#getName()
	 */
	@Override
	public String getName() {
		return "PDF/A-2u Verification";
	}

	/* (non-Javadoc)
	 * @see com.solvalio.db.compliance.Profile#getDescription()
	 */
	@Override
	public String getDescription() {
		return "Verifies whether a PDF document is PDF/A-2u compliant";
	}

	/* (non-Javadoc)
	 * @see com.solvalio.db.compliance.Profile#isStrict()
	 */
	@Override
	boolean isStrict() {
		return true;
	}


	@Override
	ErrorHandler verify(PdfaDocument document, PreflightListener listener) throws PDFException {
		ErrorHandler results;
		// DemoLimitedDocument replaces ErrorHandler when DocumentUtils.isActive is true for the
		// source document.
		if (DocumentUtils.isActive(document.sourceDocument))
			results = new DemoLimitedDocument(document.sourceDocument, this, listener);
		else
			results = new ErrorHandler(document.sourceDocument, this, listener);

		DefaultContext context = new DefaultContext(document, this, results);

		ContentSource checks = new HashSetRegistry(context);

		if (listener != null) {
			ConversionDispatcher progress = new ConversionDispatcher(new AnalysisProgress(listener, context));
			// With a null listener this is skipped, and the registry gets no progress notifiers
			// from this method.
			checks.setMarks(progress.createListeners());
		}

		ContentProcessor processor = new ContentProcessor(context, checks, listener);

		try {
			// A ConformanceException is printed and rethrown, since the partial results are
			// incomplete.
			processor.runProcessing();
		} catch (ConformanceException e) {
			e.printStackTrace();
			// The ConformanceException is kept as the cause, so callers can reach the original
			// failure through getCause.
			throw new PDFException("Verification did not complete", e);
		}

		return results;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.db.compliance.Verifiable#setVerifying(boolean)
	 */
	@Override
	public void setVerifying(boolean enable) {
		verifying = enable;
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.db.compliance.Verifiable#isVerifying()
	 */
	@Override
	public boolean isVerifying() {
		return verifying;
	}
}
