/*
 * Verifies a document against PDF/A-1b in a single ContentProcessor pass. verify picks the result
 * holder, builds a DefaultContext and wraps the full check set in the inner VerificationSetup.
 * That setup is passed to ContentProcessor as its ContentSource and exposes checks through
 * getTemplates, subscribers through getLayers, notifiables through getMarks and one conversion
 * step through getProcessors. Progress listeners are appended to the notifiables when a
 * PreflightListener is given. The filled ErrorHandler is returned, while a ConformanceException
 * ends the run with a PDFException.
 */
package com.solvalio.db.compliance;

import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.db.PreflightListener;
import com.solvalio.db.progress.AnalysisProgress;
import com.solvalio.db.progress.ConversionDispatcher;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.visitor.Visitable;
import com.solvalio.preflight.checks.pdfa.sections.actions.ActionsCheck;
import com.solvalio.preflight.checks.pdfa.sections.actions.TriggerEventsCheck;
import com.solvalio.preflight.checks.pdfa.sections.annotations.AnnotationFlagsCheck;
import com.solvalio.preflight.checks.pdfa.sections.annotations.AnnotationTypesCheck;
import com.solvalio.tb.pdfa.checks.FileHeaderCheck;
import com.solvalio.tb.pdfa.checks.FilterCompressionCheck;
import com.solvalio.tb.pdfa.checks.ImplementationLimitsCheck;
import com.solvalio.tb.pdfa.checks.OptionalContentCheck2;
import com.solvalio.tb.pdfa.checks.StreamSyntaxError;
import com.solvalio.tb.pdfa.font.CidFontSubsetChecker;
import com.solvalio.tb.pdfa.font.CidFontTypeCheck;
import com.solvalio.tb.pdfa.font.CidFontWModeCheck;
import com.solvalio.tb.pdfa.font.CompositeFontCheck;
import com.solvalio.tb.pdfa.font.EmbeddedFontCheck;
import com.solvalio.tb.pdfa.font.FontEncodingCheck;
import com.solvalio.tb.pdfa.font.FontSubsetCheck;
import com.solvalio.tb.pdfa.font.FontSubsetCheck2;
import com.solvalio.tb.pdfa.font.FontTypeCheck;
import com.solvalio.tb.pdfa.font.FontWidthCheck;
import com.solvalio.tb.pdfa.font.PfbFontCheck;
import com.solvalio.tb.pdfa.font.PfbFormatCheck;
import com.solvalio.tb.pdfa.font.TtcFontEmbedCheck;
import com.solvalio.tb.k.d.c.forms.InteractiveFormsCheck;
import com.solvalio.tb.pdfa.checks2.ExtGStateCheck;
import com.solvalio.tb.pdfa.checks2.FormXObjectCheck;
import com.solvalio.tb.pdfa.checks2.ImageCheck;
import com.solvalio.tb.pdfa.checks2.OutputIntentCheck;
import com.solvalio.tb.pdfa.checks2.PostScriptXObjectCheck;
import com.solvalio.tb.pdfa.checks2.ReferenceXObjectCheck;
import com.solvalio.tb.colorspace.audit.ColorSpaceReporter;
import com.solvalio.tb.colorspace.audit.ColorSpaceUsageScanner;
import com.solvalio.tb.colorspace.audit.OutputIntentValidator;
import com.solvalio.tb.k.d.c.pdfa.PdfaMetadataValidator;
import com.solvalio.tb.embed.mime.EmbeddedFilesNameChecker;
import com.solvalio.tb.k.d.c.transparency.TransparencyPdfaCheck;
import com.solvalio.tb.k.d.structure.ObjectStructureRule;
import com.solvalio.tb.k.d.structure.XrefTableRule;
import com.solvalio.tb.content.Context2;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Pdfa1bVerifier extends
		PdfALevelB implements ZugferdProfileType {
	/**
	 * Set by setVerifying and returned by isVerifying; it starts false.
	 */
	private boolean verbose;

	@Override
	public String getName() {
		return "PDF/A-1b Verification";
	}

	@Override
	public String getDescription() {
		return "Verifies whether a PDF document is PDF/A-1b compliant";
	}

	@Override
	boolean isStrict() {
		return true;
	}

	@Override
	ErrorHandler verify(PdfaDocument document,
			PreflightListener pp) throws PDFException {

		ErrorHandler errorHandler = null;

		// DocumentUtils.isActive on the source selects DemoLimitedDocument or plain ErrorHandler
		// as the holder of all findings.
		if (DocumentUtils.isActive(document.sourceDocument)) {
			errorHandler = new DemoLimitedDocument(document.sourceDocument,
					this, pp);
		} else {
			errorHandler = new ErrorHandler(document.sourceDocument, this, pp);
		}

		DefaultContext context = new DefaultContext(document, this,
				errorHandler);

		VerificationSetup checks = new VerificationSetup(context);

		// Progress listeners are appended after VerificationSetup has added OutputIntentValidator
		// and ColorSpaceReporter, so they come last in the notifiable list.
		if (pp != null) {
			ConversionDispatcher dispatcher = new ConversionDispatcher(
					new AnalysisProgress(pp, context));
			checks.fixers.addAll(dispatcher.createListeners());
		}

		ContentProcessor processor = new ContentProcessor(context, checks, pp);

		// A conformance failure is printed and rethrown, since the entries recorded before it are
		// incomplete.
		try {
			processor.runProcessing();
		} catch (ConformanceException e) {
			e.printStackTrace();
			throw new PDFException("Verification did not complete", e);
		}

		return errorHandler;
	}

	@Override
	public void setVerifying(boolean verbose) {
		this.verbose = verbose;
	}

	@Override
	public boolean isVerifying() {
		return this.verbose;
	}

	/**
	 * Built once per verify call. The check and subscriber lists are complete after construction,
	 * and only the notifiable list grows afterwards, through verify and setMarks.
	 */
	private class VerificationSetup implements ContentSource {
		/**
		 * Checks kept in registration order. Most are shared static INSTANCE or instance objects;
		 * the structure rules, the colour scanner and the three font wrappers are new per
		 * verification.
		 */
		private List<Visitable> checks = new ArrayList<Visitable>();
		List<Subscriber> validators = new ArrayList<Subscriber>();

		List<Notifiable> fixers = new ArrayList<Notifiable>();

		/**
		 * Holds the CidFontSubsetChecker built from the Context2, not the context itself. It is
		 * shared by FontSubsetCheck and returned by getProcessors.
		 */
		private CidFontSubsetChecker context;

		public VerificationSetup(Context2 context) {

			// Assigned first because FontSubsetCheck below is given this.context, which would
			// still be null before this line.
			this.context = new CidFontSubsetChecker(context);

			checks.add(new ObjectStructureRule());
			checks.add(new XrefTableRule());

			checks.add(FileHeaderCheck.INSTANCE);
			checks.add(StreamSyntaxError.instance);
			checks.add(EmbeddedFilesNameChecker.INSTANCE);
			checks.add(ImplementationLimitsCheck.instance);
			checks.add(OptionalContentCheck2.instance);

			// ----- Colorspace checks -----

			ColorSpaceUsageScanner usage = new ColorSpaceUsageScanner();
			// One scanner object serves as both a check and a subscriber, so both roles act on the
			// same instance.
			checks.add(usage);
			validators.add(usage);

			OutputIntentValidator validator = new OutputIntentValidator();
			// The validator is likewise one object in two lists, notifiable and subscriber, while
			// the reporter below is only notifiable.
			fixers.add(validator);
			validators.add(validator);

			ColorSpaceReporter reporter = new ColorSpaceReporter();
			fixers.add(reporter);

			checks.add(ImageCheck.INSTANCE);
			checks.add(FormXObjectCheck.INSTANCE);
			checks.add(ReferenceXObjectCheck.INSTANCE);
			checks.add(PostScriptXObjectCheck.INSTANCE);
			checks.add(ExtGStateCheck.INSTANCE);

			// ----- Font checks
			checks.add(FontTypeCheck.INSTANCE);
			checks.add(CompositeFontCheck.INSTANCE);
			checks.add(CidFontTypeCheck.INSTANCE);
			checks.add(CidFontWModeCheck.INSTANCE);
			// Font checks that take a helper wrap it: TTC embedding inside EmbeddedFontCheck, PFB
			// format inside PfbFontCheck, and FontSubsetCheck also gets the shared
			// CidFontSubsetChecker.
			checks.add(new EmbeddedFontCheck(new TtcFontEmbedCheck()));
			checks.add(new PfbFontCheck(new PfbFormatCheck()));
			checks.add(new FontSubsetCheck(new FontSubsetCheck2(), this.context));
			checks.add(FontWidthCheck.INSTANCE);
			checks.add(FontEncodingCheck.INSTANCE);

			checks.add(AnnotationTypesCheck.INSTANCE);
			checks.add(AnnotationFlagsCheck.INSTANCE);
			checks.add(ActionsCheck.INSTANCE);
			checks.add(TriggerEventsCheck.INSTANCE);

			checks.add(PdfaMetadataValidator.INSTANCE);
			checks.add(InteractiveFormsCheck.instance);
			checks.add(FilterCompressionCheck.INSTANCE);
			checks.add(OutputIntentCheck.INSTANCE);
			checks.add(TransparencyPdfaCheck.instance);
		}

		@Override
		public List<? extends Visitable> getTemplates() {
			return checks;
		}

		@Override
		public List<? extends Subscriber> getLayers() {
			return validators;
		}

		@Override
		public List<? extends Notifiable> getMarks() {
			return fixers;
		}

		@Override
		public Collection<? extends ConversionStep> getProcessors() {
			// Always a one-element list holding the CidFontSubsetChecker; each call makes a new
			// fixed-size list.
			return Arrays.asList(new ConversionStep[] { context });
		}

		@Override
		public void setMarks(List<Notifiable> others) {
			// Appends rather than replaces, so the validator and reporter added in the constructor
			// stay in front.
			fixers.addAll(others);
		}

	}
}
