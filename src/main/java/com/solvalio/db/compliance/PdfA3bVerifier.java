/*
 * Verifies a document against PDF/A-3b in a single pass through a StandardPipeline. Results gather
 * in a plain ErrorHandler, or in a DemoLimitedDocument when DocumentUtils.isActive holds for the
 * source, and verify returns that handler as it stands. A ConformanceException is turned into a
 * PDFException, so no partial results are returned. The verifying flag is only stored and read
 * back.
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
import com.solvalio.tb.h.handlers.StandardPipeline;

public class PdfA3bVerifier extends LevelBBase implements ZugferdProfileType {
    private boolean verifying;

    @Override
    boolean isStrict() {
        return true;
    }

    @Override
    ErrorHandler verify(PdfaDocument pdfa, PreflightListener listener) throws PDFException {
        ErrorHandler errors = DocumentUtils.isActive(pdfa.sourceDocument) ? new DemoLimitedDocument(pdfa.sourceDocument, this, listener) : new ErrorHandler(pdfa.sourceDocument, this, listener);
        DefaultContext context = new DefaultContext(pdfa, this, errors);

        // Without a listener no progress marks are set; with one, an AnalysisProgress rather than
        // a ConversionProgress drives the marks.
        ContentSource verifyPipeline = new StandardPipeline(context);
        if (listener != null) {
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

        // The handler is returned whether or not the document complied; the outcome is read from
        // its contents.
        return errors;
    }

    @Override
    public String getName() {
        return "PDF/A-3b Verification";
    }

    @Override
    public String getDescription() {
        return "Verifies whether a PDF document is PDF/A-3b compliant";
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
