/*
 * Verifies a document against PDF/A-3u. Unlike the PDF/X profiles, it uses no check lists: it runs
 * a ContentProcessor over the document. verify chooses a DemoLimitedDocument handler when
 * DocumentUtils.isActive is true for the source document, and a plain ErrorHandler otherwise. It
 * wraps that handler with the document and this profile in a DefaultContext, feeds it from a
 * HashSetSchemaRegistry, and returns the handler holding the collected results. The embedded flag
 * only changes through setVerifying.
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
import com.solvalio.tb.h.handlers.HashSetSchemaRegistry;
import com.solvalio.pdf.PDFException;

public class PdfA3uProfile extends LevelUBase implements VerificationProfile {

    /**
     * False until setVerifying is called.
     */
    private boolean embedded = false;

    
    @Override
	boolean isStrict() {
		return true;
	}

	@Override
    ErrorHandler verify(PdfaDocument doc, PreflightListener listener) throws PDFException {
		ErrorHandler handler;
		if (DocumentUtils.isActive(doc.sourceDocument)) {
			handler = new DemoLimitedDocument(doc.sourceDocument, this, listener);
		} else
			handler = new ErrorHandler(doc.sourceDocument, this, listener);
    	
        DefaultContext context = new DefaultContext(doc, this, handler);
        
        // This registry is the content source the processor reads; ZugferdProfile uses
        // DefaultTypeRegistry in the same place.
        ContentSource source = new HashSetSchemaRegistry(context);
		// Without a listener no marks are set on the source, so processing runs with no progress
		// dispatch.
		if (listener != null) {
			AnalysisProgress analysis = new AnalysisProgress(listener, context);
	        ConversionDispatcher dispatcher = new ConversionDispatcher(analysis);
	        source.setMarks(dispatcher.createListeners());
		}
		
        ContentProcessor processor = new ContentProcessor(context, source, listener);
        
        // Conformance failures are printed and rethrown, since the handler gathered so far is
        // incomplete.
        try {
			processor.runProcessing();
		} catch (ConformanceException ex) {
			ex.printStackTrace();
			throw new PDFException("Verification did not complete", ex);
		}

        // The same handler passed into the context, now filled by processing; it is returned only
        // when processing finishes without a ConformanceException.
        return handler;
    }

    @Override
    public String getName() {
        return "PDF/A-3u Verification";
    }

    @Override
    public String getDescription() {
        return "Verifies whether a PDF document is PDF/A-3u compliant";
    }

	@Override
	public void setVerifying(boolean embedded) {
		this.embedded = embedded;
	}
	
	@Override
	public boolean isVerifying() {
		return embedded;
	}
}
