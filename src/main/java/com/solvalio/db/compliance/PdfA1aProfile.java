/*
 * Checks a document against a PDF/A-1a rule set. verify creates a result handler and a
 * DefaultContext that shares it, fills a CheckSet with rule objects, and hands the context and
 * CheckSet to a ContentProcessor whose runProcessing does the walk. The CheckSet gives the
 * processor four groups through the ContentSource methods: visitable checks, subscribers,
 * notifiables, and one CidFontSubsetChecker as the only conversion step. Progress notifiers are
 * added to the notifiable group only when a listener is given, and before the processor is
 * constructed. The verifying flag is only stored and read back; nothing in this class acts on it.
 */
package com.solvalio.db.compliance;

import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.db.PreflightListener;
import com.solvalio.db.progress.AnalysisProgress;
import com.solvalio.db.progress.ConversionDispatcher;
import com.solvalio.pdf.PDFException;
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
import com.solvalio.tb.pdfa.font.TtcFontEmbedCheck;
import com.solvalio.tb.pdfa.font.UnicodeFontCheck;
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
import com.solvalio.tb.k.d.c.tagged.TaggedPdfRule;
import com.solvalio.tb.k.d.c.transparency.TransparencyPdfaCheck;
import com.solvalio.tb.k.d.structure.ObjectStructureRule;
import com.solvalio.tb.k.d.structure.XrefTableRule;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.content.DefaultContext;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.visitor.Visitable;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ContentProcessor;
import com.solvalio.tb.parser.ContentSource;
import com.solvalio.tb.parser.ConversionStep;
import com.solvalio.tb.parser.DemoLimitedDocument;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.util.LicenseValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * <p>Class for verifying whether a pdf is PDF/A-1a compliant.</p>
 */
public class PdfA1aProfile extends PdfALevelA implements Verifiable {
	
	/** Value set through setVerifying. */
	private boolean verifying;
	
	/**
	 * The handler returned is the same one passed into the context, so whatever the checks record
	 * during runProcessing is what the caller receives.
	 */
	@Override
	ErrorHandler verify(PdfaDocument document, PreflightListener listener)
			throws PDFException {
		ErrorHandler results;
		// When DocumentUtils.isActive reports true for the source document, a DemoLimitedDocument
		// collects results instead of a plain ErrorHandler; both get this profile and the
		// listener.
		if (DocumentUtils.isActive(document.sourceDocument))
			results = new DemoLimitedDocument(document.sourceDocument, this, listener);
		else
			results = new ErrorHandler(document.sourceDocument, this, listener);
		
		DefaultContext context = new DefaultContext(document, this, results);
		
		// CheckSet is built fresh on each call, so its lists and its CidFontSubsetChecker are
		// never shared between two verify runs.
		CheckSet checks = new CheckSet(context);
		
		// With a null listener no progress notifiers are added, and the notifiable group holds
		// just the OutputIntentValidator and ColorSpaceReporter from the CheckSet constructor.
		if (listener != null) {
			ConversionDispatcher progress = new ConversionDispatcher(new AnalysisProgress(listener, context));
			checks.issues.addAll(progress.createListeners());
		}
		
		// Built after the progress notifiers are appended, so the CheckSet it receives already
		// holds them.
		ContentProcessor processor = new ContentProcessor(context, checks, listener);

		try {
			processor.runProcessing();
		} catch (ConformanceException e) {
			// The exception is wrapped and handed to LicenseValidator.rethrowIfDev; if that call
			// returns, verify falls through and returns whatever results were gathered before the
			// failure.
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		}
		
		return results;
	}
	
	@Override
	boolean isStrict() {
		return false;
	}
	
	@Override
	public String getName() {
		return "PDF/A-1a Verification";
	}

	@Override
	public String getDescription() {
		return "Verifies whether a PDF document is PDF/A-1a compliant";
	}

	@Override
	public void setVerifying(boolean enabled) {
		verifying = enabled;
	}
	
	@Override
	public boolean isVerifying() {
		return verifying;
	}

	/**
	 * Some objects sit in two groups: the ColorSpaceUsageScanner is both a check and a subscriber,
	 * and the OutputIntentValidator is both a notifiable and a subscriber, so the processor can
	 * reach each in two roles.
	 */
	private class CheckSet  implements ContentSource {
		private List<Visitable> checks = new ArrayList<Visitable>();
		/**
		 * Despite its name this holds the CidFontSubsetChecker; the same instance is handed to
		 * FontSubsetCheck and returned by getProcessors.
		 */
		private CidFontSubsetChecker context;
		List<Subscriber> annotations = new ArrayList<Subscriber>();
		/**
		 * Package-visible so verify can append progress notifiers directly instead of going
		 * through setMarks.
		 */
		List<Notifiable> issues = new ArrayList<Notifiable>();
		
		
		public CheckSet(Context2 documentContext) {
			// Created before any check is added, because FontSubsetCheck below needs it as a
			// constructor argument.
			context = new CidFontSubsetChecker(documentContext);
			
			checks.add(new ObjectStructureRule());
	    	checks.add(new XrefTableRule());
	    	checks.add(FileHeaderCheck.INSTANCE);
	    	checks.add(StreamSyntaxError.instance);
	    	checks.add(EmbeddedFilesNameChecker.INSTANCE);
	    	checks.add(ImplementationLimitsCheck.instance);
	    	checks.add(OptionalContentCheck2.instance);
	    	
	    	ColorSpaceUsageScanner scanner = new ColorSpaceUsageScanner();
	    	checks.add(scanner);
	    	annotations.add(scanner);
	    	
	    	OutputIntentValidator validator = new OutputIntentValidator();
	    	issues.add(validator);
	    	annotations.add(validator);
	    	
	    	ColorSpaceReporter reporter = new ColorSpaceReporter();
	    	issues.add(reporter);
	    	
	    	checks.add(ImageCheck.INSTANCE);
	    	
	    	checks.add(FormXObjectCheck.INSTANCE);
	    	checks.add(ReferenceXObjectCheck.INSTANCE);
	    	checks.add(PostScriptXObjectCheck.INSTANCE);
	    	checks.add(ExtGStateCheck.INSTANCE);
	    	checks.add(FontTypeCheck.INSTANCE);
	    	checks.add(CompositeFontCheck.INSTANCE);
	    	checks.add(CidFontTypeCheck.INSTANCE);
	    	checks.add(CidFontWModeCheck.INSTANCE);
	    	// The embedded-font check receives its own TtcFontEmbedCheck, created here for this
	    	// CheckSet.
	    	checks.add(new EmbeddedFontCheck(new TtcFontEmbedCheck()));
	    	checks.add(new FontSubsetCheck(new FontSubsetCheck2(), context));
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
	    	// Each CheckSet gives UnicodeFontCheck a new empty HashSet, so the set it is given
	    	// starts empty on every verify call.
	    	checks.add(new UnicodeFontCheck(new HashSet<>()));
	    	checks.add(new TaggedPdfRule());
		}

		/**
		 * Returns the live list rather than a copy, so a caller that changes it alters the checks
		 * the processor sees.
		 */
		@Override
		public List<? extends Visitable> getTemplates() {
			return checks;
		}

		@Override
		public List<? extends Subscriber> getLayers() {
			return annotations;
		}

		@Override
		public List<? extends Notifiable> getMarks() {
			return issues;
		}

		/**
		 * Arrays.asList makes a new fixed-size one-element list on each call; adding to it throws
		 * UnsupportedOperationException.
		 */
		@Override
		public Collection<? extends ConversionStep> getProcessors() {
			return Arrays.asList(context);
		}

		/**
		 * Appends rather than replaces, so calling it twice with the same list leaves each
		 * notifier in issues twice.
		 */
		@Override
		public void setMarks(List<Notifiable> marks) {
			issues.addAll(marks);
		}
		
	}
}
