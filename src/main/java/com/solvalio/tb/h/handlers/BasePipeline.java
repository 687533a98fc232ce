package com.solvalio.tb.h.handlers;

import com.solvalio.tb.content.Context2;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.parser.ContentSource;
import com.solvalio.tb.parser.ConversionStep;
import com.solvalio.conformance.validation.rules.checks.actions.ActionTypeCheck;
import com.solvalio.conformance.validation.rules.checks.actions.AdditionalActionsCheck;
import com.solvalio.preflight.checks.pdfa.sections.annotations.AnnotationFlagsCheck;
import com.solvalio.preflight.checks.pdfa.sections.annotations.AnnotationTypesCheck;
import com.solvalio.conformance.validation.rules.checks.document.DocumentCatalogCheck;
import com.solvalio.tb.pdfx.checks.EncryptionCheck;
import com.solvalio.tb.pdfa.checks.FileHeaderCheck2;
import com.solvalio.conformance.validation.rules.checks.document.StreamCheck;
import com.solvalio.tb.pdfa.checks.TrailerCheck;
import com.solvalio.tb.pdfa.font.CidFontTypeCheck;
import com.solvalio.tb.pdfa.font.CidFontWModeCheck;
import com.solvalio.tb.pdfa.font.CidSubsetCheck;
import com.solvalio.tb.pdfa.font.CompositeFontCheck;
import com.solvalio.tb.pdfa.font.EmbeddedFontCheck;
import com.solvalio.tb.pdfa.font.EncodingCheck;
import com.solvalio.tb.pdfa.font.FontTypeCheck;
import com.solvalio.tb.pdfa.font.FontWidthCheck;
import com.solvalio.conformance.validation.rules.checks.fonts.MissingFontReporter;
import com.solvalio.tb.pdfa.font.SubsetFontCheck;
import com.solvalio.tb.pdfa.font.Type1SubsetCheck;
import com.solvalio.tb.k.d.c.forms.InteractiveFormsCheck;
import com.solvalio.tb.pdfa.checks2.ExtGStateCheck;
import com.solvalio.tb.pdfx.checks.HalftoneCheck;
import com.solvalio.tb.pdfa.checks2.OutputIntentCheck;
import com.solvalio.tb.pdfa.checks2.RenderingIntentCheck;
import com.solvalio.conformance.validation.rules.checks.graphics.SoftMaskCheck;
import com.solvalio.tb.pdfx.checks.TransferFunctionCheck;
import com.solvalio.tb.pdfx.checks.XmpMetadataCheck;
import com.solvalio.tb.k.d.c.transparency.TransparencyRegistry;
import com.solvalio.tb.k.d.structure.ObjectStructureRule;
import com.solvalio.tb.k.d.structure.XrefStreamRule;
import com.solvalio.tb.visitor.Visitable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Validation-only source: the filter order is the run order, and it has no conversion steps.
 */
public abstract class BasePipeline implements ContentSource {
	protected List<Visitable> filters = new ArrayList<Visitable>();
	List<Subscriber> listeners = new ArrayList<Subscriber>();
	List<Notifiable> handlers = new ArrayList<Notifiable>();

	public BasePipeline(Context2 options) {
		filters.add(FileHeaderCheck2.instance);
		filters.add(new ObjectStructureRule());
		filters.add(new XrefStreamRule());
		filters.add(TrailerCheck.INSTANCE);
		filters.add(StreamCheck.INSTANCE);
		filters.add(EncryptionCheck.INSTANCE);
		filters.add(HalftoneCheck.INSTANCE);
		filters.add(TransferFunctionCheck.INSTANCE);
		filters.add(RenderingIntentCheck.INSTANCE);
		filters.add(SoftMaskCheck.INSTANCE);
		filters.add(ExtGStateCheck.INSTANCE);
		filters.add(FontTypeCheck.INSTANCE);
		filters.add(CompositeFontCheck.INSTANCE);
		filters.add(CidFontTypeCheck.INSTANCE);
		filters.add(CidFontWModeCheck.INSTANCE);
		filters.add(new EmbeddedFontCheck(new MissingFontReporter()));
		filters.add(new SubsetFontCheck(new Type1SubsetCheck(), new CidSubsetCheck()));
		filters.add(FontWidthCheck.INSTANCE);
		filters.add(new EncodingCheck());
		filters.add(AnnotationTypesCheck.INSTANCE);
		filters.add(AnnotationFlagsCheck.INSTANCE);
		filters.add(ActionTypeCheck.INSTANCE);
		filters.add(AdditionalActionsCheck.INSTANCE);
		// Subclasses may swap the metadata filter; this runs from the constructor, so overrides
		// must not rely on subclass fields.
		filters.add(defaultFilter());
		filters.add(InteractiveFormsCheck.instance);
		filters.add(DocumentCatalogCheck.INSTANCE);
		filters.add(OutputIntentCheck.INSTANCE);

		// Transparency rules are split three ways: object checks join the filters, report rules
		// join the handlers, and resource rules join the listeners.
		TransparencyRegistry transparencyRestorer = new TransparencyRegistry();
		filters.addAll(transparencyRestorer.getObjectChecks());
		handlers.addAll(transparencyRestorer.getReportRules());
		listeners.addAll(transparencyRestorer.getResourceRules());
		// Called last from the constructor, so subclass filters follow all base filters, and
		// subclass fields are not yet initialised at that point.
		registerFilters();
	}

	protected Visitable defaultFilter() {
		return XmpMetadataCheck.INSTANCE;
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
		// Always empty: this pipeline never converts anything.
		return Collections.emptyList();
	}

	@Override
	public void setMarks(List<Notifiable> newHandlers) {
		// Appends to the existing handlers; it does not replace them.
		this.handlers.addAll(newHandlers);
	}
}
