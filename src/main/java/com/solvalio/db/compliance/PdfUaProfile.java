/*
 * Checks a document against PDF/UA checkpoints named after the Matterhorn Protocol. verify chooses
 * a result handler, builds a DefaultContext that shares it, and creates a CheckSet whose
 * constructor registers every check. It then appends progress notifiers when a listener is given
 * and runs a ContentProcessor over them; a ConformanceException becomes a PDFException. CheckSet
 * is static and takes no arguments: its checks come from static accessors, it never fills its
 * subscriber list, and it reports no conversion steps.
 */
package com.solvalio.db.compliance;

import com.solvalio.tb.accessibility.WarichuCheck;
import com.solvalio.tb.accessibility.RubyStructureCheck;
import com.solvalio.tb.accessibility.ArtifactNestingCheck;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.db.PreflightListener;
import com.solvalio.db.progress.AnalysisProgress;
import com.solvalio.db.progress.ConversionDispatcher;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.k.matterhorn.annot.AnnotationAltTextFailure;
import com.solvalio.tb.k.matterhorn.annot.AnnotationStructureFailure;
import com.solvalio.tb.k.matterhorn.annot.AnnotationTabsCheck;
import com.solvalio.tb.k.matterhorn.annot.FormFieldAltTextFailure;
import com.solvalio.tb.k.matterhorn.annot.LinkAltTextCheck;
import com.solvalio.tb.k.matterhorn.annot.LinkNestingCheck;
import com.solvalio.tb.k.matterhorn.annot.MediaClipDataCheckpoint;
import com.solvalio.tb.k.matterhorn.annot.PrinterMarkFailure;
import com.solvalio.tb.k.matterhorn.annot.TrapNetCheck;
import com.solvalio.tb.k.matterhorn.annot.WidgetNestingCheck;
import com.solvalio.tb.pdfua.optionalcontent.OptionalContentCheck;
import com.solvalio.tb.pdfua.docprefs.DocTitleCheckpoint;
import com.solvalio.tb.matterhorn.embedded.EmbeddedFilesCheck;
import com.solvalio.pdfua.fonts.CMapReferenceCheck;
import com.solvalio.pdfua.fonts.CharSetCheck;
import com.solvalio.pdfua.fonts.CidFontCMapCheck;
import com.solvalio.pdfua.fonts.CidSetCheck;
import com.solvalio.pdfua.fonts.CidSystemInfoCheck;
import com.solvalio.pdfua.fonts.FontEncodingCheck;
import com.solvalio.pdfua.fonts.FontGlyphCoverageCheck;
import com.solvalio.pdfua.fonts.GlyphWidthCheck;
import com.solvalio.pdfua.fonts.NotdefGlyphCheck;
import com.solvalio.pdfua.fonts.ToUnicodeCheck;
import com.solvalio.pdfua.fonts.UnicodeSupportCheck;
import com.solvalio.tb.k.matterhorn.xfa.XfaFormCheckpoint;
import com.solvalio.tb.pdfua.metadata.MetadataCheck;
import com.solvalio.tb.pdfua.security.SecurityPermissionsCheck;
import com.solvalio.tb.accessibility.FormulaAltTextCheck;
import com.solvalio.tb.accessibility.GraphicsCheckpoint;
import com.solvalio.tb.accessibility.HeadingsCheckpoint;
import com.solvalio.tb.accessibility.ListStructureCheck;
import com.solvalio.tb.accessibility.MarkInfoCheck;
import com.solvalio.tb.accessibility.NoteIdCheck;
import com.solvalio.tb.accessibility.RoleMappingCheck;
import com.solvalio.tb.accessibility.TableStructureCheck;
import com.solvalio.tb.accessibility.TocStructureCheck;
import com.solvalio.tb.pdfua.xobject.FormMcidCheckpoint;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * <p>Implementation class for verifying PDF/UA compliance per the Matterhorn protocol checks.</p>
 */
public class PdfUaProfile extends Profile implements ValidationMarker {

	/**
	 * Construct an instance of PdfUaProfile.
	 */
	public PdfUaProfile() {
	}
	
    @Override
	public String getName() {
		return "PDF/UA Verification";
	}

	@Override
	public String getDescription() {
		return "This profiles verifies whether a document is PDF/UA compliant using a list of checks as defined by the Matterhorn Protocol form the PDF Association";
	}

	@Override
	boolean isStrict() {
		return false;
	}


	@Override
	ErrorHandler verify(PdfaDocument document, PreflightListener listener)
			throws PDFException {


		ErrorHandler results;
		// A DemoLimitedDocument is used instead of a plain ErrorHandler whenever
		// DocumentUtils.isActive returns true for the source document.
		if (DocumentUtils.isActive(document.sourceDocument))
			results = new DemoLimitedDocument(document.sourceDocument, this, listener);
		else
			results = new ErrorHandler(document.sourceDocument, this, listener);

		DefaultContext context = new DefaultContext(document, this, results);

		// Created on each call, so the three lists are never shared between verify runs; the check
		// objects themselves come from static accessors such as getInstance, create and instance.
		CheckSet checks = new CheckSet();
		if (listener != null) {
			ConversionDispatcher progress = new ConversionDispatcher(new AnalysisProgress(listener, context));
			// With a null listener nothing is appended and getMarks returns an empty list, since
			// the constructor adds no notifiables.
			checks.issues.addAll(progress.createListeners());
		}
		// Constructed only after the notifiers are in place, so the CheckSet it gets already holds
		// them.
		ContentProcessor processor = new ContentProcessor(context, checks, listener);

		// A ConformanceException is printed and rethrown, since the results gathered up to that
		// point are incomplete.
		try {
			processor.runProcessing();
		} catch (ConformanceException e) {
			e.printStackTrace();
			// The original exception is kept as the cause of the PDFException.
			throw new PDFException("Verification did not complete", e);
		}

		// Reached only when runProcessing returns normally.
		return results;
	}


/**
 * Static nested class, so it holds no reference to the enclosing profile and can be built without
 * one.
 */
private static class CheckSet implements ContentSource {
	private List<Visitable> checks = new ArrayList<Visitable>();
	/**
	 * Nothing in this class adds to it, so getLayers returns an empty list.
	 */
	List<Subscriber> annotations = new ArrayList<Subscriber>();
	/**
	 * Package-visible so verify can append progress notifiers directly.
	 */
	List<Notifiable> issues = new ArrayList<Notifiable>();

	/**
	 * Checks are appended in a fixed order, and getTemplates returns them in that order.
	 */
	public CheckSet() {
				checks.add(CidSystemInfoCheck.getInstance());
		// CidToGidMapCheck and FontEmbeddingCheck are named by full package path rather than
		// imported.
		checks.add(com.solvalio.pdfua.fonts.CidToGidMapCheck.getInstance());
		checks.add(CidFontCMapCheck.getInstance());
		checks.add(CMapReferenceCheck.getInstance());
		checks.add(com.solvalio.pdfua.fonts.FontEmbeddingCheck.getInstance());
		checks.add(FontGlyphCoverageCheck.getInstance());
		// CharSetCheck and CidSetCheck are obtained through create(), where most of the other font
		// checks use getInstance().
		checks.add(CharSetCheck.create());
		checks.add(CidSetCheck.create());
		checks.add(GlyphWidthCheck.getInstance());
		checks.add(FontEncodingCheck.getInstance());

		checks.add(UnicodeSupportCheck.getInstance());

		checks.add(ArtifactNestingCheck.getInstance());
		checks.add(MarkInfoCheck.getInstance());
		checks.add(ToUnicodeCheck.getInstance());
		checks.add(NotdefGlyphCheck.getInstance());
		
		checks.add(TableStructureCheck.getInstance());
		checks.add(ListStructureCheck.getInstance());
		checks.add(TocStructureCheck.getInstance());
		
		checks.add(RubyStructureCheck.getInstance());
		checks.add(WarichuCheck.getInstance());
		
		//Document Checkpoints
		
		checks.add(MetadataCheck.getInstance());
		checks.add(DocTitleCheckpoint.getInstance());
		checks.add(SecurityPermissionsCheck.getInstance());
		checks.add(OptionalContentCheck.getInstance());
		checks.add(EmbeddedFilesCheck.getInstance());
		
		//Annotations
		
		checks.add(HeadingsCheckpoint.instance());
		checks.add(AnnotationStructureFailure.getAnnotationStructureCheckpoint());
		checks.add(AnnotationAltTextFailure.getAnnotationAltCheckpoint());
		checks.add(FormFieldAltTextFailure.getFormFieldAltCheckpoint());
		checks.add(TrapNetCheck.getInstance());
		checks.add(WidgetNestingCheck.getInstance());
		
		checks.add(LinkNestingCheck.getInstance());
		checks.add(LinkAltTextCheck.getInstance());
		checks.add(AnnotationTabsCheck.getInstance());
		checks.add(PrinterMarkFailure.getPrinterMarkCheckpoint());
		checks.add(MediaClipDataCheckpoint.getMediaClipCheckpoint());
		
		//Structure Trees
		
		checks.add(RoleMappingCheck.getInstance());
		checks.add(GraphicsCheckpoint.instance());
		checks.add(FormulaAltTextCheck.getInstance());
		checks.add(NoteIdCheck.getInstance());
		
		//Forms - XFA Checkpoint
		
		checks.add(XfaFormCheckpoint.getXfaCheckpoint());
		
		//XObjects - Form XObjects Checkpoint
		
		checks.add(FormMcidCheckpoint.getInstance());
				
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.tb.parser.ContentSource#getTemplates()
	 */
	@Override
	public List<? extends Visitable> getTemplates() {
		// Returns the live list, not a copy.
		return checks;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.tb.parser.ContentSource#getLayers()
	 */
	@Override
	public List<? extends Subscriber> getLayers() {
		return annotations;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.tb.parser.ContentSource#getMarks()
	 */
	@Override
	public List<? extends Notifiable> getMarks() {
		return issues;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.tb.parser.ContentSource#getProcessors()
	 */
	@Override
	public Collection<? extends ConversionStep> getProcessors() {
		// Collections.emptyList is immutable, so callers cannot add conversion steps through it.
		return Collections.emptyList();
	}

	/* (non-Javadoc)
	 * @see com.solvalio.tb.parser.ContentSource#setMarks(java.util.List)
	 */
	@Override
	public void setMarks(List<Notifiable> marks) {
		// Appends to the existing notifiers; calling it twice with the same list adds them twice.
		issues.addAll(marks);
	}
}
}
