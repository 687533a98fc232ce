/*
 * Assembles the rule set for a validation run. The constructor fills three lists in a fixed order:
 * object checks, subscribers and notifiable report rules. The getters hand those same lists to the
 * ContentSource consumer. Subclasses add entries through registerFilters, which runs last in the
 * constructor, and may swap the metadata check through defaultFilter. getProcessors returns an
 * empty collection.
 */
package com.solvalio.tb.h.handlers;

import com.solvalio.tb.pdfa.font.TtcFontEmbedCheck;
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
import com.solvalio.tb.pdfa.checks.FileHeaderCheck2;
import com.solvalio.tb.pdfa.font.CidFontTypeCheck;
import com.solvalio.tb.pdfa.font.CidFontWModeCheck;
import com.solvalio.tb.pdfa.font.CidSubsetCheck;
import com.solvalio.tb.pdfa.font.CompositeFontCheck;
import com.solvalio.tb.pdfa.font.EmbeddedFontCheck;
import com.solvalio.tb.pdfa.font.EncodingCheck;
import com.solvalio.tb.pdfa.font.FontTypeCheck;
import com.solvalio.tb.pdfa.font.FontWidthCheck;
import com.solvalio.tb.pdfa.font.SubsetFontCheck;
import com.solvalio.tb.pdfa.font.Type1SubsetCheck;
import com.solvalio.tb.k.d.c.forms.InteractiveFormsCheck;
import com.solvalio.tb.pdfa.checks2.ExtGStateCheck;
import com.solvalio.tb.pdfa.checks2.OutputIntentCheck;
import com.solvalio.tb.k.d.c.transparency.TransparencyRegistry;
import com.solvalio.tb.k.d.structure.ObjectStructureRule;
import com.solvalio.tb.k.d.structure.XrefStreamRule;
import com.solvalio.tb.visitor.Visitable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class BasePipeline implements ContentSource {
	/**
	 * Keeps checks in insertion order: file structure, streams and resources, XObjects and
	 * graphics state, fonts, annotations and actions, metadata, forms, filters, output intent,
	 * then transparency checks and subclass additions.
	 */
	protected List<Visitable> filters = new ArrayList<Visitable>();
	List<Subscriber> listeners = new ArrayList<Subscriber>();
	List<Notifiable> handlers = new ArrayList<Notifiable>();

	public BasePipeline(Context2 options) {
		filters.add(FileHeaderCheck2.instance);
		filters.add(new ObjectStructureRule());
		filters.add(new XrefStreamRule());
		filters.add(StreamSyntaxError.instance);
		filters.add(ResourcesCheck.instance);
		filters.add(ImageCheck.INSTANCE);
		filters.add(FormXObjectCheck.INSTANCE);
		filters.add(ReferenceXObjectCheck.INSTANCE);
		filters.add(PostScriptXObjectCheck.INSTANCE);
		filters.add(ExtGStateCheck.INSTANCE);
		filters.add(FontTypeCheck.INSTANCE);
		filters.add(CompositeFontCheck.INSTANCE);
		filters.add(CidFontTypeCheck.INSTANCE);
		filters.add(CidFontWModeCheck.INSTANCE);
		filters.add(new EmbeddedFontCheck(new TtcFontEmbedCheck()));
		filters.add(new SubsetFontCheck(new Type1SubsetCheck(), new CidSubsetCheck()));
		filters.add(FontWidthCheck.INSTANCE);
		filters.add(new EncodingCheck());
		filters.add(AnnotationTypesCheck.INSTANCE);
		filters.add(AnnotationFlagsCheck.INSTANCE);
		filters.add(ActionsCheck.INSTANCE);
		filters.add(TriggerEventsCheck.INSTANCE);
		// Called from the constructor, so an override runs before the subclass's own field
		// initializers and must not depend on that subclass's fields.
		filters.add(defaultFilter());
		filters.add(InteractiveFormsCheck.instance);
		filters.add(FiltersCheck.instance);
		filters.add(OutputIntentCheck.INSTANCE);

		// The transparency registry spreads its rules over all three lists: object checks become
		// filters, report rules become handlers and resource rules become listeners.
		TransparencyRegistry transparencyRestorer = new TransparencyRegistry();
		filters.addAll(transparencyRestorer.getObjectChecks());
		handlers.addAll(transparencyRestorer.getReportRules());
		listeners.addAll(transparencyRestorer.getResourceRules());
		// Runs after every built-in entry, so subclass filters follow the transparency checks. As
		// with defaultFilter, subclass fields are not yet initialized here.
		registerFilters();
	}

	protected Visitable defaultFilter() {
		return PdfaMetadataValidator.INSTANCE;
	}

	protected abstract void registerFilters();

	@Override
	public List<? extends Visitable> getTemplates() {
		// Returns the field itself, not a copy, so entries added to filters later are seen by the
		// consumer.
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
		// A new empty list on every call; this pipeline offers no conversion steps.
		return Collections.emptyList();
	}

	@Override
	public void setMarks(List<Notifiable> newHandlers) {
		// Appends rather than replaces, so the built-in handlers stay; passing the same list twice
		// registers its handlers twice.
		this.handlers.addAll(newHandlers);
	}
}
