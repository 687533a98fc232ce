/*
 * Assembles the handler sets for a PDF/A validation run. The constructor fills three lists:
 * type-based Visitable checks, content Subscribers and Notifiable report handlers. The
 * ContentSource getters hand out those same lists. Some objects go into two lists, such as the
 * color space scanner and the output intent validator, and the transparency rules add to all
 * three, so one instance can receive more than one kind of callback. Subclasses hook in through
 * registerHandlers, called partway through the constructor, and through createDefaultType, whose
 * result is placed after the action checks.
 */
package com.solvalio.tb.h.handlers;

import com.solvalio.tb.content.Context2;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.parser.ContentSource;
import com.solvalio.tb.parser.ConversionStep;
import com.solvalio.preflight.checks.pdfa.sections.actions.ActionsCheck;
import com.solvalio.preflight.checks.pdfa.sections.actions.TriggerEventsCheck;
import com.solvalio.preflight.checks.pdfa.sections.annotations.AnnotationFlagsCheck;
import com.solvalio.preflight.checks.pdfa.sections.annotations.AnnotationTypesCheck;
import com.solvalio.tb.pdfa.font.CidFontTypeCheck;
import com.solvalio.tb.pdfa.font.CidFontWModeCheck;
import com.solvalio.tb.pdfa.font.CidSubsetCheck;
import com.solvalio.tb.pdfa.font.CompositeFontCheck;
import com.solvalio.tb.pdfa.font.EmbeddedFontCheck;
import com.solvalio.tb.pdfa.font.EncodingCheck;
import com.solvalio.tb.pdfa.font.FontTypeCheck;
import com.solvalio.tb.pdfa.font.FontWidthCheck;
import com.solvalio.tb.pdfa.font.PfbFontCheck;
import com.solvalio.tb.pdfa.font.PfbFormatCheck;
import com.solvalio.tb.pdfa.font.SubsetFontCheck;
import com.solvalio.tb.pdfa.font.TtcFontEmbedCheck;
import com.solvalio.tb.pdfa.font.Type1SubsetCheck;
import com.solvalio.tb.k.d.c.forms.InteractiveFormsCheck;
import com.solvalio.tb.pdfa.checks.FileHeaderCheck2;
import com.solvalio.tb.pdfa.checks.FiltersCheck;
import com.solvalio.tb.pdfa.checks.ImplementationLimitsCheck;
import com.solvalio.tb.pdfa.checks.OptionalContentCheck;
import com.solvalio.tb.pdfa.checks.ResourcesCheck;
import com.solvalio.tb.pdfa.checks.StreamSyntaxError;
import com.solvalio.tb.pdfa.checks2.ExtGStateCheck;
import com.solvalio.tb.pdfa.checks2.FormXObjectCheck;
import com.solvalio.tb.pdfa.checks2.ImageCheck;
import com.solvalio.tb.pdfa.checks2.OutputIntentCheck;
import com.solvalio.tb.pdfa.checks2.PostScriptXObjectCheck;
import com.solvalio.tb.pdfa.checks2.ReferenceXObjectCheck;
import com.solvalio.tb.colorspace.audit.ColorSpaceReporter;
import com.solvalio.tb.colorspace.audit.ColorSpaceUsageScanner;
import com.solvalio.tb.colorspace.audit.OutputIntentValidator;
import com.solvalio.tb.colorspace.audit.SeparationColorSpaceFixer;
import com.solvalio.tb.k.d.c.pdfa.PdfaMetadataValidator;
import com.solvalio.tb.k.d.c.transparency.TransparencyRules;
import com.solvalio.tb.k.d.structure.ObjectStructureRule;
import com.solvalio.tb.k.d.structure.XrefStreamRule;
import com.solvalio.tb.visitor.Visitable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class BaseTypeRegistry implements ContentSource {
	
	/** type-based handlers */
	protected List<Visitable> types;
	
	/** shared subscribers */
	List<Subscriber> elements;	
	
	/** reporter */
	List<Notifiable> bindings;
	

	@SuppressWarnings("unused")
	public BaseTypeRegistry(Context2 context){	
		// All three lists exist before anything is added and before registerHandlers runs, so the
		// subclass hook can append to any of them.
		types = new ArrayList<Visitable>();
		elements = new ArrayList<Subscriber>();
		bindings = new ArrayList<Notifiable>();
		
		/* header handler */
		types.add(FileHeaderCheck2.instance);
		
		/* structure rules */
		types.add(new ObjectStructureRule());
		types.add(new XrefStreamRule());
		types.add(StreamSyntaxError.instance);		
		types.add(ImplementationLimitsCheck.instance);
	
		types.add(new OptionalContentCheck());
		
		types.add(ResourcesCheck.instance);
		
		/* Fix Separation Color spaces */
		types.add(new SeparationColorSpaceFixer());
		
		// add a color space usage scanner
		ColorSpaceUsageScanner scanner = new ColorSpaceUsageScanner();
		// One scanner instance is both a type-based handler and a content subscriber, so both
		// kinds of callbacks reach the same object and its state.
		types.add(scanner);
		elements.add(scanner);
		
		OutputIntentValidator oiv = new OutputIntentValidator();
		// Like the scanner, one validator instance serves two lists, here the report handlers and
		// the content subscribers.
		bindings.add(oiv);
		elements.add(oiv);
		
		// add a color space report
		ColorSpaceReporter reporter = new ColorSpaceReporter();
		bindings.add(reporter);
        
		// The subclass hook runs mid-constructor. The header, structure, resource and color-space
		// handlers are already in place, and everything from the image check on is added after it
		// returns. Fields declared in the subclass are not initialised yet at this point, so
		// registerHandlers must not depend on them.
		this.registerHandlers();
		
		types.add(ImageCheck.INSTANCE);
		types.add(FormXObjectCheck.INSTANCE);
		types.add(ReferenceXObjectCheck.INSTANCE);
		types.add(PostScriptXObjectCheck.INSTANCE);
		types.add(ExtGStateCheck.INSTANCE);
		types.add(FontTypeCheck.INSTANCE);
		types.add(CompositeFontCheck.INSTANCE);
		types.add(CidFontTypeCheck.INSTANCE);
		types.add(CidFontWModeCheck.INSTANCE);
		// Wrapped font checks are built new for each registry with their sub-checks passed in,
		// while the INSTANCE and instance entries are read from static fields.
		types.add(new EmbeddedFontCheck(new TtcFontEmbedCheck()));
		types.add(new PfbFontCheck(new PfbFormatCheck()));
		types.add(new SubsetFontCheck(
		        new Type1SubsetCheck(), // subset fonts
		        new CidSubsetCheck()            // cid cmaps
		        ));
		
		types.add(FontWidthCheck.INSTANCE);
		types.add(new EncodingCheck());
		
		types.add(AnnotationTypesCheck.INSTANCE);
		types.add(AnnotationFlagsCheck.INSTANCE);
		types.add(ActionsCheck.INSTANCE);
		types.add(TriggerEventsCheck.INSTANCE);
				
		// Whatever createDefaultType returns is added here, between the trigger events check and
		// the interactive forms check.
		types.add(this.createDefaultType());
        
		types.add(InteractiveFormsCheck.instance);
		types.add(FiltersCheck.instance);		
		
		types.add(OutputIntentCheck.INSTANCE);
		
		TransparencyRules transparency = new TransparencyRules();
		// TransparencyRules contributes one group to each list; the TransparencyRules object
		// itself is not kept.
		types.addAll(transparency.getObjectChecks());
		bindings.addAll(transparency.getReportRules());
		elements.addAll(transparency.getResourceRules());
    }
	
	/**
	 * Returns the metadata check added to the type-based handlers; subclasses may replace it.
	 */
	protected Visitable createDefaultType() {
		// Called from the base constructor, so an override runs before the subclass constructor
		// body.
		return PdfaMetadataValidator.INSTANCE;
	}

	/**
	 * Called from the constructor; subclasses add their own handlers here.
	 */
	protected abstract void registerHandlers();

	/**
	 * Retrieve the Type-based handlers. These returned objects may share state with other handlers and may be unsafe
	 * to use concurrently
	 */
	@Override
	public List<? extends Visitable> getTemplates() {
		// Returns the field itself rather than a copy, so changes made through it show in this
		// registry; entries are in the order the constructor added them.
		return types;
	}

	/**
	 * Retrieve the Content-based handlers. These returned objects may share state with other handlers and may be unsafe
	 * to use concurrently
	 */
	@Override
	public List<? extends Subscriber> getLayers() {
		return elements;
	}

	/**
	 * Retrieve the Markup-based handlers. These returned objects may share state with other handlers and may be unsafe
	 * to use concurrently
	 */
	@Override
	public List<? extends Notifiable> getMarks() {
		return bindings;
	}

	@Override
	public Collection<? extends ConversionStep> getProcessors() {
		// Always an immutable empty list; this registry supplies no conversion steps.
		return Collections.emptyList();
	}

	@Override
	public void setMarks(List<Notifiable> marks) {
		// Appends instead of replacing, so the constructor's report handlers stay and a handler
		// passed twice is held twice. A null list makes addAll throw NullPointerException.
		this.bindings.addAll(marks);
	}


}
