/*
 * Subscribes to TransparencyPageEvent and publishes BlendingIssue to its listeners when a page's
 * Group dictionary lacks a blending colour space that the page's content filter accepts. handle
 * checks each page at most once, keyed by its PageInfo. A CS that passes isBlendingSpaceValid ends
 * the check; otherwise the filter's acceptsTarget decides whether an issue is sent.
 */
package com.solvalio.tb.k.d.c.transparency.rules;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.preflight.checks.pdfa.sections.transparency.rules.events.BlendingIssue;
import com.solvalio.preflight.checks.pdfa.sections.transparency.rules.events.TransparencyPageEvent;
import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.DefaultColorSpaces;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.g.annotations.AnnotationContext;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.PageInfo;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.util.LicenseValidator;
import com.solvalio.db.font.CacheMarker;
import com.solvalio.db.selection.ContentFilter;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports pages that use transparency but do not have a device independent
 * blending color space in the Group dictionary.
 * 
 * <p/>
 * The error is reported but not corrected.
 */
public class TransparencyBlendingCheck implements Notifiable, Subscriber {

	/** Pages that have already been checked. */
	private Set<PageInfo> checkedGroups;
	/**
	 * Listeners added through addListener receive each BlendingIssue this check dispatches.
	 */
	private ListenerList issues;
	
	public TransparencyBlendingCheck(){
		checkedGroups = new HashSet<PageInfo>();
		issues = new ListenerList();
	}
	
	/**
	 * With no CS, the content filter decides on the page itself. Otherwise the colour space is
	 * resolved against the page's effective resources: an unresolvable space is invalid, and one
	 * with no colour decoder or one the filter accepts as a source is valid. Failing that, the
	 * decoder's name is reloaded as a named colour space, which counts as valid only if the result
	 * has no decoder.
	 */
	private boolean isBlendingSpaceValid(PdfObject cs, AnnotationContext pc) throws PDFException{
		
		CacheMarker cm = pc.lookup(ContentFilter.NONE);
		ContentFilter cf = (ContentFilter) cm;
			
		if (cs == null) {
			return cf.acceptsTarget(pc);
		}
	
		if (cm instanceof ContentFilter) {
			ColorConverter csd = resolveColorSpace(cs, pc);
			if (csd == null) { // Error
				return false;
			}
			
			if (csd.getColorDecoder() == null) {
				return true;
			}
			
			if (cf.acceptsSource(csd)) {
				return true;
			}
			
			DefaultColorSpaces dcs = new DefaultColorSpaces(pc);
			csd = dcs.loadNamedColorSpace(csd.getColorDecoder().getName());
			return ((csd != null) && (csd.getColorDecoder() == null));
		}
		
		// Reached only when the lookup result is not a ContentFilter: outside debug and strict
		// mode it logs and treats the space as invalid, otherwise it throws.
		if (!LicenseValidator.isDebugEnabled() && !DocumentUtils.isStrictMode(pc.getDocument().sourceDocument)){
			LicenseValidator.debugPrint("Problem checking OutputIntentInfo in EnsurePageBlendingCSOperation, possible programmer error");
			return false;
		}
		throw new IllegalArgumentException();
	}
	
	/**
	 * Resolve a potentially named colorspace to a working colorspace
	 */
	private ColorConverter resolveColorSpace(PdfObject cs, AnnotationContext pc) throws PDFException{
		PageResourceManager csm = pc.getDocument().sourceDocument.getResourceSource();
		PageResources res = pc.getEffectiveResources();
		return (csm).loadAppearance(cs, res);
	}
	
	@Override
	public Class<TransparencyPageEvent> getHandledEventType() {
		return TransparencyPageEvent.class;
	}

	@Override
	public void addListener(Notifiable listener) {
		issues.addListener(listener);

	}

	@Override
	public void removeListener(Notifiable listener) {
		issues.removeListener(listener);

	}

	@Override
	public void handle(Event2 event) throws PDFException, ConformanceException {
		if (event instanceof TransparencyPageEvent == false){
			return;
		}
		
		final AnnotationContext pc = ((TransparencyPageEvent) event).getPage();
		
		// checkedGroups grows for the life of this object, so a page is never checked twice even
		// if several events name it.
		if (checkedGroups.contains(pc.getPageInfo())){
			return;
		}
		checkedGroups.add(pc.getPageInfo());
		
		PdfObject group = pc.getPageInfo().pageDict.getResolved("Group");
		if (group instanceof PdfDictionary){
			PdfDictionary groupDict = (PdfDictionary) group;
			// A Group without CS goes straight to the filter test below.
			if (groupDict.getResolved("CS") != null ) {
				if (isBlendingSpaceValid(groupDict.getResolved("CS"), pc)) {
					return;
				}
			}
		}
		
		// The issue captures pc, so getPage and getPageIndex report the page that raised it.
		if (!((ContentFilter) pc.lookup(ContentFilter.NONE)).acceptsTarget(pc)){
			this.issues.dispatch(new BlendingIssue(){

				
				@Override
				public Context2 getPage() {
					return pc;
				}
				
				@Override
				public String getMessage() {
					return "Page uses transparency but does not have a device independent Blending Color Space";
				}
				
				@Override
				public int getPageIndex() {
					return pc.getPageInfo().getPageNumber();
				}
			});
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<BlendingIssue> getEventType() {
		return BlendingIssue.class;
	}

}
