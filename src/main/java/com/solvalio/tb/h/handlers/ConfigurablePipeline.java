/*
 * Builds the checks and conversion steps for a run. The constructor fills the filter, listener and
 * handler lists in a fixed order and collects the steps that getProcessors returns. Some objects
 * serve in two roles, so the same BlendingRestorer and EmbedFontCheck instances are visited as
 * filters and also run as steps. Subclasses insert filters through registerFilters in the middle
 * of the order and add steps through addSetting.
 */
package com.solvalio.tb.h.handlers;

import com.solvalio.tb.k.d.c.pdfa.PdfaMetadataValidator;
import com.solvalio.tb.pdfa.checks.FiltersCheck;
import com.solvalio.preflight.checks.pdfa.sections.actions.TriggerEventsCheck;
import com.solvalio.preflight.checks.pdfa.sections.actions.ActionsCheck;
import com.solvalio.tb.pdfa.checks2.PostScriptXObjectCheck;
import com.solvalio.tb.pdfa.checks2.ReferenceXObjectCheck;
import com.solvalio.tb.pdfa.checks2.FormXObjectCheck;
import com.solvalio.tb.pdfa.checks2.ImageCheck;
import com.solvalio.tb.pdfa.checks.ResourcesCheck;
import com.solvalio.tb.pdfa.checks.StreamSyntaxError;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.parser.ContentSource;
import com.solvalio.tb.parser.ConversionStep;
import com.solvalio.preflight.checks.pdfa.sections.annotations.AnnotationFlagsCheck;
import com.solvalio.preflight.checks.pdfa.sections.annotations.AnnotationTypesCheck;
import com.solvalio.preflight.checks.pdfa.sections.annotations.BlendingRestorer;
import com.solvalio.tb.pdfa.checks.FileHeaderCheck2;
import com.solvalio.tb.pdfa.checks.OptionalContentCheck;
import com.solvalio.tb.pdfa.font.CidFontTypeCheck;
import com.solvalio.tb.pdfa.font.CidFontWModeCheck;
import com.solvalio.tb.pdfa.font.CidSubsetCheck;
import com.solvalio.tb.pdfa.font.CompositeFontCheck;
import com.solvalio.tb.pdfa.font.EmbedFontCheck;
import com.solvalio.tb.pdfa.font.EmbeddedFontCheck;
import com.solvalio.tb.pdfa.font.EncodingCheck;
import com.solvalio.tb.pdfa.font.FontTypeCheck;
import com.solvalio.tb.pdfa.font.FontWidthCheck;
import com.solvalio.tb.pdfa.font.PfbFontCheck;
import com.solvalio.tb.pdfa.font.PfbFontFixer;
import com.solvalio.tb.pdfa.font.SubsetFontCheck;
import com.solvalio.tb.pdfa.font.Type1SubsetCheck;
import com.solvalio.tb.k.d.c.forms.InteractiveFormsCheck;
import com.solvalio.tb.pdfa.checks2.ExtGStateCheck;
import com.solvalio.tb.pdfa.checks2.OutputIntentCheck;
import com.solvalio.tb.colorspace.audit.ColorSpaceCounter;
import com.solvalio.tb.colorspace.audit.ColorSpaceUsageScanner;
import com.solvalio.tb.colorspace.audit.DocumentColorSpaceFixer;
import com.solvalio.tb.colorspace.audit.SeparationColorSpaceFixer;
import com.solvalio.tb.k.d.structure.ObjectStructureRule;
import com.solvalio.tb.k.d.structure.XrefStreamRule;
import com.solvalio.tb.visitor.Visitable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ConfigurablePipeline implements ContentSource {
	protected List<Visitable> filters = new ArrayList<Visitable>();
	/**
	 * Wrapped by EmbeddedFontCheck and also registered as a step, so both roles share one
	 * instance's state.
	 */
	private EmbedFontCheck stateTracker;
	/**
	 * Used only as a conversion step; it is never added to the filter list.
	 */
	private DocumentColorSpaceFixer resourceManager;
	private BlendingRestorer contentHandler;
	List<Subscriber> listeners = new ArrayList<Subscriber>();
	List<Notifiable> handlers = new ArrayList<Notifiable>();
	/**
	 * Initialized before the constructor body runs, so subclass constructors can call addSetting
	 * after super returns.
	 */
	private ArrayList<ConversionStep> settings = new ArrayList<ConversionStep>();

	public ConfigurablePipeline(Context2 options, ColorSpaceCounter colorSpaceFinder) {
		// The caller's color-space counter is the first handler, ahead of any added by
		// registerFilters or setMarks.
		handlers.add(colorSpaceFinder);

		contentHandler = new BlendingRestorer(options);
		resourceManager = new DocumentColorSpaceFixer(options);

		// BlendingRestorer is the first filter, ahead of the file header and structure checks.
		filters.add(contentHandler);
		filters.add(FileHeaderCheck2.instance);
		filters.add(new ObjectStructureRule());
		filters.add(new XrefStreamRule());
		filters.add(StreamSyntaxError.instance);

		filters.add(new OptionalContentCheck());

		filters.add(ResourcesCheck.instance);

		ColorSpaceUsageScanner colorSpaceChecker = new ColorSpaceUsageScanner();
		filters.add(colorSpaceChecker);
		// Besides visiting objects, the scanner also listens as a subscriber.
		listeners.add(colorSpaceChecker);

		SeparationColorSpaceFixer separationColorSpaceChecker = new SeparationColorSpaceFixer();
		filters.add(separationColorSpaceChecker);

		// Subclass filters land here, after the separation color-space check and before the
		// XObject and font checks. The override runs before subclass field initializers, so it
		// must not rely on subclass fields.
		registerFilters();

		filters.add(ImageCheck.INSTANCE);
		filters.add(FormXObjectCheck.INSTANCE);
		filters.add(ReferenceXObjectCheck.INSTANCE);
		filters.add(PostScriptXObjectCheck.INSTANCE);
		filters.add(ExtGStateCheck.INSTANCE);
		filters.add(FontTypeCheck.INSTANCE);
		filters.add(CompositeFontCheck.INSTANCE);
		filters.add(CidFontTypeCheck.INSTANCE);
		filters.add(CidFontWModeCheck.INSTANCE);

		stateTracker = new EmbedFontCheck(false);
		filters.add(new EmbeddedFontCheck(stateTracker));

		// Unlike BasePipeline, a PFB font check with its PfbFontFixer runs between the embedding
		// and subset checks.
		PfbFontCheck pfbFontCheck = new PfbFontCheck(new PfbFontFixer());
		filters.add(pfbFontCheck);

		filters.add(new SubsetFontCheck(new Type1SubsetCheck(), new CidSubsetCheck()));

		filters.add(FontWidthCheck.INSTANCE);

		filters.add(new EncodingCheck());

		filters.add(AnnotationTypesCheck.INSTANCE);

		filters.add(AnnotationFlagsCheck.INSTANCE);

		filters.add(ActionsCheck.INSTANCE);
		filters.add(TriggerEventsCheck.INSTANCE);

		filters.add(defaultFilter());

		filters.add(InteractiveFormsCheck.instance);
		filters.add(FiltersCheck.instance);
		filters.add(OutputIntentCheck.INSTANCE);

		// Step order is font embedding, then document color spaces, then blending; steps passed to
		// addSetting later follow these three.
		settings.add(stateTracker);
		settings.add(resourceManager);
		settings.add(contentHandler);
	}

	protected Visitable defaultFilter() {
		return PdfaMetadataValidator.INSTANCE;
	}

	protected abstract void registerFilters();

	@Override
	public List<? extends Visitable> getTemplates() {
		return filters;
	}

	@Override
	public List<? extends Subscriber> getLayers() {
		return listeners;
	}

	@Override
	public List<? extends Notifiable> getMarks() {
		return handlers;
	}

	@Override
	public Collection<? extends ConversionStep> getProcessors() {
		// Returns the live list, so steps added through addSetting after construction are
		// included.
		return settings;
	}

	protected void addSetting(ConversionStep setting) {
		settings.add(setting);
	}

	@Override
	public void setMarks(List<Notifiable> newHandlers) {
		// Appends, keeping the color-space counter and earlier handlers; repeated calls add
		// duplicates.
		this.handlers.addAll(newHandlers);
	}

}
