/*
 * Verifies a document against PDF/A-2b in one pass. verify builds a context around the result
 * handler, runs a StandardRegistry pipeline through a ContentProcessor, and returns the handler
 * whatever it holds. A ConformanceException during the pass becomes a PDFException, so callers get
 * either complete results or an exception. The verifying flag is only stored and returned here.
 */
package com.solvalio.db.compliance;

import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.db.PreflightListener;
import com.solvalio.db.progress.AnalysisProgress;
import com.solvalio.db.progress.ConversionDispatcher;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.DefaultContext;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ContentProcessor;
import com.solvalio.tb.parser.ContentSource;
import com.solvalio.tb.parser.DemoLimitedDocument;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.tb.h.handlers.StandardRegistry;

public class PdfA2bVerifier extends LevelBProfile implements ZugferdProfileType {
    private boolean verifying;

    @Override
    public String getName() {
        return "PDF/A-2b Verification";
    }

    @Override
    public String getDescription() {
        return "Verifies whether a PDF document is PDF/A-2b compliant";
    }

    @Override
    boolean isStrict() {
        return true;
    }

    @Override
    ErrorHandler verify(PdfaDocument pdfa, PreflightListener listener) throws PDFException {
        // DocumentUtils.isActive decides between a DemoLimitedDocument and a plain ErrorHandler,
        // with the same arguments either way.
        ErrorHandler errors = DocumentUtils.isActive(pdfa.sourceDocument) ? new DemoLimitedDocument(pdfa.sourceDocument, this, listener) : new ErrorHandler(pdfa.sourceDocument, this, listener);
        DefaultContext context = new DefaultContext(pdfa, this, errors);

        ContentSource verifyPipeline = new StandardRegistry(context);
        if (listener != null) {
            // Progress marks are added only when a listener is given; without one the pipeline
            // runs with none.
            verifyPipeline.setMarks(new ConversionDispatcher(new AnalysisProgress(listener, context)).createListeners());
        }

        ContentProcessor processor = new ContentProcessor(context, verifyPipeline, listener);
        try {
            processor.runProcessing();
        } catch (ConformanceException e) {
            // The exception is printed and rethrown, since the partial results are incomplete.
            e.printStackTrace();
            throw new PDFException("Verification did not complete", e);
        }

        return errors;
    }


    @Override
    public void setVerifying(boolean verifying) {
        this.verifying = verifying;
    }

    @Override
    public boolean isVerifying() {
        return verifying;
    }
}
