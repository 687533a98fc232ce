/*
 * Converts a document to PDF/A-1b in two passes over the same context. The first pass runs
 * VerifyPipeline's handlers. If any page in the result is not both marked and enabled, those
 * results are returned without a second pass. Otherwise the results are cleared, the context is
 * flagged dirty, the document's creation and modification dates are cleared, and FixPipeline runs
 * the same checks plus conversion steps. One ColorSpaceCounter is shared by the context and the
 * fix pass's marks, and one ConversionDispatcher, created only when a listener exists, supplies
 * progress listeners to both passes.
 */
package com.solvalio.db.compliance;

import com.solvalio.tb.pdfa.font.FontSubsetCheck2;
import com.solvalio.tb.pdfa.checks.OptionalContentCheck2;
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
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ContentProcessor;
import com.solvalio.tb.parser.ContentSource;
import com.solvalio.tb.parser.ConversionStep;
import com.solvalio.tb.parser.DemoLimitedDocument;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.preflight.checks.pdfa.sections.actions.ActionsCheck;
import com.solvalio.preflight.checks.pdfa.sections.actions.TriggerEventsCheck;
import com.solvalio.preflight.checks.pdfa.sections.annotations.AnnotationFlagsCheck;
import com.solvalio.preflight.checks.pdfa.sections.annotations.AnnotationTypesCheck;
import com.solvalio.preflight.checks.pdfa.sections.annotations.BlendingRestorer;
import com.solvalio.tb.embed.mime.EmbeddedFilesNameChecker;
import com.solvalio.tb.pdfa.font.CidFontSubsetChecker;
import com.solvalio.tb.pdfa.font.CidFontTypeCheck;
import com.solvalio.tb.pdfa.font.CidFontWModeCheck;
import com.solvalio.tb.pdfa.font.CompositeFontCheck;
import com.solvalio.tb.pdfa.font.EmbedFontCheck;
import com.solvalio.tb.pdfa.font.EmbeddedFontCheck;
import com.solvalio.tb.pdfa.font.FontEncodingCheck;
import com.solvalio.tb.pdfa.font.FontSubsetCheck;
import com.solvalio.tb.pdfa.font.FontTypeCheck;
import com.solvalio.tb.pdfa.font.FontWidthCheck;
import com.solvalio.tb.pdfa.font.PfbFontCheck;
import com.solvalio.tb.pdfa.font.PfbFontFixer;
import com.solvalio.tb.pdfa.font.TtcFontEmbedCheck;
import com.solvalio.tb.k.d.c.forms.InteractiveFormsCheck;
import com.solvalio.tb.pdfa.checks.FileHeaderCheck;
import com.solvalio.tb.pdfa.checks.FilterCompressionCheck;
import com.solvalio.tb.pdfa.checks.ImplementationLimitsCheck;
import com.solvalio.tb.pdfa.checks.StreamSyntaxError;
import com.solvalio.tb.pdfa.checks2.ExtGStateCheck;
import com.solvalio.tb.pdfa.checks2.FormXObjectCheck;
import com.solvalio.tb.pdfa.checks2.ImageCheck;
import com.solvalio.tb.pdfa.checks2.OutputIntentCheck;
import com.solvalio.tb.pdfa.checks2.PostScriptXObjectCheck;
import com.solvalio.tb.pdfa.checks2.ReferenceXObjectCheck;
import com.solvalio.tb.colorspace.audit.ColorSpaceCounter;
import com.solvalio.tb.colorspace.audit.ColorSpaceUsageScanner;
import com.solvalio.tb.colorspace.audit.DocumentColorSpaceFixer;
import com.solvalio.tb.k.d.c.pdfa.PdfaMetadataValidator;
import com.solvalio.tb.k.d.c.transparency.TransparencyPdfaCheck;
import com.solvalio.tb.k.d.structure.ObjectStructureRule;
import com.solvalio.tb.k.d.structure.XrefTableRule;
import com.solvalio.tb.visitor.Visitable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PdfA1bConversion extends PdfALevelB implements FixableProfile {

    @Override
    public String getName() {
        return "Convert to PDF/A-1b";
    }

    @Override
    public String getDescription() {
        return "Converts a PDF document to be PDF/A-1b compliant";
    }

    @Override
    boolean isStrict() {
        return true;
    }

    @Override
    ErrorHandler verify(PdfaDocument pdfa, PreflightListener listener) throws PDFException {
        // When DocumentUtils.isActive returns true for the source document, results go to a
        // DemoLimitedDocument, otherwise to a plain ErrorHandler; both take the same source,
        // profile and listener, and this one object collects results from both passes.
        ErrorHandler errors = DocumentUtils.isActive(pdfa.sourceDocument) ? new DemoLimitedDocument(pdfa.sourceDocument, this, listener) : new ErrorHandler(pdfa.sourceDocument, this, listener);
        // Created once and given both to the context and later to FixPipeline, so both passes
        // refer to the same counter.
        ColorSpaceCounter colorSpaceCounter = new ColorSpaceCounter();
        Context2 context = new DefaultContext(pdfa, this, errors, colorSpaceCounter);

        VerifyPipeline verifyPipeline = new VerifyPipeline(context);
        // Stays null without a listener, so neither pass gets progress marks; when set, each pass
        // gets its own list from createListeners.
        ConversionDispatcher dispatcher = null;
        if (listener != null) {
            dispatcher = new ConversionDispatcher(new ConversionProgress(listener, context));
            verifyPipeline.setMarks(dispatcher.createListeners());
        }
        ContentProcessor processor = new ContentProcessor(context, verifyPipeline, listener);
        try {
            processor.runProcessing();

            // Example: with three pages where the second is not marked, allPassed returns false
            // and the method returns the first-pass results; the fix pass never runs and setPassed
            // is never called.
            if (!allPassed(errors)) {
                return errors;
            }

            // The first-pass results are dropped before fixing, so the returned handler holds only
            // what the fix pass reports; the dirty flag is set on the context before the second
            // ContentProcessor is built.
            errors.clear();
            context.setDirty(true);

            FixPipeline fixPipeline = new FixPipeline(context, colorSpaceCounter);
            if (dispatcher != null) {
                fixPipeline.setMarks(dispatcher.createListeners());
            }
            ContentProcessor fixProcessor = new ContentProcessor(context, fixPipeline, listener);
            // The cast requires the source's document info to be a PdfDocumentInfo; both dates are
            // set to null before the fix pass runs.
            PdfDocumentInfo docInfo = (PdfDocumentInfo) context.getDocument().sourceDocument.getDocumentInfo();
            docInfo.setCreationDate(null);
            docInfo.setModifiedDate(null);
            fixProcessor.runProcessing();

            // Reached only when the fix pass ends without a ConformanceException.
            errors.setPassed(true);
        } catch (ConformanceException e) {
            // A ConformanceException from either pass is recorded as a "Fix Failed" entry with
            // page -1, and the handler is still returned; a PDFException is not caught and leaves
            // the method.
            errors.addResult(new PageEntry("Fix Failed", "Fix Failed: " + e.getMessage(), -1));
        }

        return errors;
    }

    /**
     * True only when every page entry is both marked and enabled; an empty page list yields true,
     * so fixing goes ahead.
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

    /**
     * Supplies the first pass: an ordered list of handlers, no subscribers from getLayers, no
     * conversion steps, and whatever marks setMarks has added.
     */
    private class VerifyPipeline implements ContentSource {
        private List<Visitable> handlers = new ArrayList<Visitable>();
        /**
         * Holds the marks returned by getMarks; it starts empty and setMarks appends, so two calls
         * keep both lists.
         */
        List<Notifiable> layers = new ArrayList<Notifiable>();


        public VerifyPipeline(Context2 context) {
            handlers.add(new ObjectStructureRule());
            handlers.add(new XrefTableRule());
            handlers.add(FileHeaderCheck.INSTANCE);
            handlers.add(StreamSyntaxError.instance);
            handlers.add(EmbeddedFilesNameChecker.INSTANCE);
            handlers.add(ImplementationLimitsCheck.instance);
            handlers.add(OptionalContentCheck2.instance);

            handlers.add(ImageCheck.INSTANCE);
            handlers.add(FormXObjectCheck.INSTANCE);
            handlers.add(ReferenceXObjectCheck.INSTANCE);
            handlers.add(PostScriptXObjectCheck.INSTANCE);
            handlers.add(ExtGStateCheck.INSTANCE);
            handlers.add(FontTypeCheck.INSTANCE);
            handlers.add(CompositeFontCheck.INSTANCE);
            handlers.add(CidFontTypeCheck.INSTANCE);
            handlers.add(CidFontWModeCheck.INSTANCE);
            handlers.add(new EmbeddedFontCheck(new TtcFontEmbedCheck()));
            // The only handler here built with the context, through its CidFontSubsetChecker.
            handlers.add(new FontSubsetCheck(new FontSubsetCheck2(), new CidFontSubsetChecker(context)));
            handlers.add(FontWidthCheck.INSTANCE);
            handlers.add(FontEncodingCheck.INSTANCE);
            handlers.add(AnnotationTypesCheck.INSTANCE);
            handlers.add(AnnotationFlagsCheck.INSTANCE);
            handlers.add(ActionsCheck.INSTANCE);
            handlers.add(TriggerEventsCheck.INSTANCE);
            handlers.add(PdfaMetadataValidator.INSTANCE);
            handlers.add(InteractiveFormsCheck.instance);
            handlers.add(FilterCompressionCheck.INSTANCE);
            handlers.add(OutputIntentCheck.INSTANCE);
            handlers.add(TransparencyPdfaCheck.instance);
        }

        @Override
        public List<? extends Visitable> getTemplates() {
            return handlers;
        }

        @Override
        public List<? extends Subscriber> getLayers() {
            return Collections.emptyList();
        }

        @Override
        public List<? extends Notifiable> getMarks() {
            return layers;
        }

        @Override
        public Collection<? extends ConversionStep> getProcessors() {
            return Collections.emptyList();
        }

        @Override
        public void setMarks(List<Notifiable> layers) {
            this.layers.addAll(layers);
        }
    }

    /**
     * Supplies the second pass. Its handlers repeat VerifyPipeline's list with extras: a
     * BlendingRestorer placed first, a ColorSpaceUsageScanner that is also a subscriber, a
     * PfbFontCheck, and font checks built around objects that getProcessors also returns as
     * conversion steps.
     */
    private static class FixPipeline implements ContentSource {
        private List<Visitable> handlers;
        /**
         * The same instances take part in visiting and in the conversion steps: colorHandler is a
         * handler itself, transparencyHandler sits inside FontSubsetCheck, pdfaOptions inside
         * EmbeddedFontCheck, while resourceHandler appears only among the steps.
         */
        private CidFontSubsetChecker transparencyHandler;
        private BlendingRestorer colorHandler;
        private DocumentColorSpaceFixer resourceHandler;
        private EmbedFontCheck pdfaOptions;
        List<Subscriber> listeners = new ArrayList<Subscriber>();
        List<Notifiable> layers = new ArrayList<Notifiable>();

        public FixPipeline(Context2 context, ColorSpaceCounter colorCounter) {
            handlers = new ArrayList<Visitable>();
            // The shared ColorSpaceCounter goes first into the marks, ahead of any progress
            // listeners that setMarks adds later.
            layers.add(colorCounter);
            transparencyHandler = new CidFontSubsetChecker(context);
            colorHandler = new BlendingRestorer(context);
            resourceHandler = new DocumentColorSpaceFixer(context);
            handlers.add(colorHandler);

            handlers.add(new ObjectStructureRule());
            handlers.add(new XrefTableRule());
            handlers.add(FileHeaderCheck.INSTANCE);
            handlers.add(StreamSyntaxError.instance);
            handlers.add(EmbeddedFilesNameChecker.INSTANCE);
            handlers.add(ImplementationLimitsCheck.instance);
            handlers.add(OptionalContentCheck2.instance);
            // One scanner instance is registered both as a handler and as a subscriber returned by
            // getLayers.
            ColorSpaceUsageScanner usageScanner = new ColorSpaceUsageScanner();
            handlers.add(usageScanner);
            listeners.add(usageScanner);
            handlers.add(ImageCheck.INSTANCE);
            handlers.add(FormXObjectCheck.INSTANCE);
            handlers.add(ReferenceXObjectCheck.INSTANCE);
            handlers.add(PostScriptXObjectCheck.INSTANCE);
            handlers.add(ExtGStateCheck.INSTANCE);
            handlers.add(FontTypeCheck.INSTANCE);
            handlers.add(CompositeFontCheck.INSTANCE);
            handlers.add(CidFontTypeCheck.INSTANCE);
            handlers.add(CidFontWModeCheck.INSTANCE);

            // Kept in a field because the same object wrapped by EmbeddedFontCheck is also handed
            // out by getProcessors.
            pdfaOptions = new EmbedFontCheck(true);
            handlers.add(new EmbeddedFontCheck(pdfaOptions));
            handlers.add(new PfbFontCheck(new PfbFontFixer()));
            handlers.add(new FontSubsetCheck(new FontSubsetCheck2(), transparencyHandler));

            handlers.add(FontWidthCheck.INSTANCE);
            handlers.add(FontEncodingCheck.INSTANCE);
            handlers.add(AnnotationTypesCheck.INSTANCE);
            handlers.add(AnnotationFlagsCheck.INSTANCE);
            handlers.add(ActionsCheck.INSTANCE);
            handlers.add(TriggerEventsCheck.INSTANCE);
            handlers.add(PdfaMetadataValidator.INSTANCE);
            handlers.add(InteractiveFormsCheck.instance);
            handlers.add(FilterCompressionCheck.INSTANCE);
            handlers.add(OutputIntentCheck.INSTANCE);
            handlers.add(TransparencyPdfaCheck.instance);
        }

        @Override
        public List<? extends Visitable> getTemplates() {
            return handlers;
        }

        @Override
        public List<? extends Subscriber> getLayers() {
            return listeners;
        }

        @Override
        public List<? extends Notifiable> getMarks() {
            return layers;
        }

        @Override
        public Collection<? extends ConversionStep> getProcessors() {
            // Builds a fresh list on each call, in a fixed order: font embedding, blending
            // restorer, color space fixer, then the CID subset checker.
            ArrayList<ConversionStep> steps = new ArrayList<ConversionStep>();
            steps.add(pdfaOptions);
            steps.add(colorHandler);
            steps.add(resourceHandler);
            steps.add(transparencyHandler);
            return steps;
        }

        @Override
        public void setMarks(List<Notifiable> layers) {
            this.layers.addAll(layers);
        }
    }
}
