/*
 * Converts a document to PDF/A-3b with the same two-pass flow as the PDF/A-1b conversion, but its
 * passes come from EmptyPipeline and ReducedPipeline. The first pass's results are returned
 * unchanged unless every page is marked and enabled. Otherwise they are cleared, the context is
 * flagged dirty, the creation and modification dates are cleared, and the second pass runs. One
 * ColorSpaceCounter is shared by the context and the second pipeline, and a ConversionDispatcher,
 * created only when a listener exists, feeds progress listeners to both passes.
 */
package com.solvalio.db.compliance;

import com.solvalio.tb.content.Context2;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.db.PreflightListener;
import com.solvalio.db.progress.ConversionDispatcher;
import com.solvalio.db.progress.ConversionProgress;
import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.rb.document.PdfDocumentInfo;
import com.solvalio.tb.content.DefaultContext;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ContentProcessor;
import com.solvalio.tb.parser.DemoLimitedDocument;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.tb.h.handlers.EmptyPipeline;
import com.solvalio.tb.h.handlers.ReducedPipeline;
import com.solvalio.tb.colorspace.audit.ColorSpaceCounter;

import java.util.Iterator;

public class PdfA3bConversion extends LevelBBase implements FixableProfile {

    @Override
    public String getName() {
        return "Convert to PDF/A-3b";
    }

    @Override
    public String getDescription() {
        return "Converts a PDF document to be PDF/A-3b compliant";
    }

    @Override
    boolean isStrict() {
        return true;
    }

    @Override
    ErrorHandler verify(PdfaDocument pdfa, PreflightListener listener) throws PDFException {
        ErrorHandler errors = DocumentUtils.isActive(pdfa.sourceDocument) ? new DemoLimitedDocument(pdfa.sourceDocument, this, listener) : new ErrorHandler(pdfa.sourceDocument, this, listener);
        // Handed to the context now and to ReducedPipeline later, so both passes share one
        // counter.
        ColorSpaceCounter colorSpaceCounter = new ColorSpaceCounter();
        Context2 context = new DefaultContext(pdfa, this, errors, colorSpaceCounter);

        EmptyPipeline verifyPipeline = new EmptyPipeline(context);
        ConversionDispatcher dispatcher = null;
        if (listener != null) {
            dispatcher = new ConversionDispatcher(new ConversionProgress(listener, context));
            verifyPipeline.setMarks(dispatcher.createListeners());
        }
        ContentProcessor processor = new ContentProcessor(context, verifyPipeline, listener);
        try {
            processor.runProcessing();

            // With no page entries allPassed is true, so the fix pass also runs on an empty result
            // list.
            if (!allPassed(errors)) {
                return errors;
            }

            errors.clear();
            context.setDirty(true);

            ReducedPipeline fixPipeline = new ReducedPipeline(context, colorSpaceCounter);
            if (dispatcher != null) {
                fixPipeline.setMarks(dispatcher.createListeners());
            }
            ContentProcessor fixProcessor = new ContentProcessor(context, fixPipeline, listener);
            PdfDocumentInfo docInfo = (PdfDocumentInfo) context.getDocument().sourceDocument.getDocumentInfo();
            docInfo.setCreationDate(null);
            docInfo.setModifiedDate(null);
            // A ConformanceException here or in the first pass skips setPassed and is recorded
            // below as a "Fix Failed" entry at page -1.
            fixProcessor.runProcessing();

            errors.setPassed(true);
        } catch (ConformanceException e) {
            errors.addResult(new PageEntry("Fix Failed", "Fix Failed: " + e.getMessage(), -1));
        }

        return errors;
    }

    /**
     * True only when every page entry is both marked and enabled.
     */
    private boolean allPassed(ErrorHandler errors) {
        Iterator iterator = errors.getPages().iterator();
        while (iterator.hasNext()) {
            PageInfo info = (PageInfo) iterator.next();
            if (!(info.isMarked() && info.isEnabled())) {
                return false;
            }
        }
        return true;
    }
}
