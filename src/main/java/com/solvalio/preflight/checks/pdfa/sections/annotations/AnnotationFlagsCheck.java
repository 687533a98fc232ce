/*
 * Checks each form widget annotation against PDF/A rules: opacity, flag bits, colour entries when
 * the output intent is not RGB, and the shape of its appearance dictionary. Every problem is
 * reported through the node. When the node is dirty, the same step also repairs it by writing
 * corrected flags, removing entries, fixing colours through the document or rebuilding the normal
 * appearance. Flags are gathered in a local integer and written once at the end, only if some flag
 * rule failed.
 */
package com.solvalio.preflight.checks.pdfa.sections.annotations;

import com.solvalio.jb.graphics.AnnotationAppearance;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.CommentExport;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.g.annotations.WidgetNode;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.FormHandler;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.db.compliance.ComplianceOptions;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;

public class AnnotationFlagsCheck extends Check implements FormHandler {

	public static final AnnotationFlagsCheck INSTANCE = new AnnotationFlagsCheck();
	/* (non-Javadoc)
	 * @see com.solvalio.tb.visitor.node.FormHandler#visit(com.solvalio.tb.g.annotations.WidgetNode)
	 */
	@Override
	public void visit(WidgetNode an) throws PDFException, ConformanceException {
		PdfDictionary dict = an.getWidget().getDictionary();
		PdfAnnotation annot = an.getWidget();
		PdfObject obj;
		
		/**
		 * The annotation dictionary’s opacity value (CA) shall be 1.0.
		 */
		// PdfAnnotation keeps the CA value under getOpacity/setOpacity (getBorderLineWidth reads the
		// border width).
		if (annot.getOpacity() != 1.0f) {
			// Opacity counts as fatal only when the transparency option is 2, and only then is it
			// reset to 1.0 in dirty mode; otherwise it is reported as non-fatal and left
			// unchanged.
			boolean isFatal = ((ComplianceOptions) an.getDatabase().getSignatureInfo()).getTransparencyOption() == 2;
			
			if (an.isDirty() && isFatal) {
				annot.setOpacity(1.0f);
			}
			
			an.addTextWithFlags(this, "CA value must be 1.0", true, isFatal);
		}
		
		
		// obj holds the entry read under the key f; when it is null the annotation is treated as
		// having no flags.
		obj = dict.getResolved("f");

		// Print flag
		int flags = 4;
		
		// annotType may be null here, so it is checked before it is dereferenced for the Text
		// case.
		PdfName annotType = (PdfName) dict.getResolved("Subtype");
		// hasError gates the single setFlags call, so flags that are already valid are never
		// rewritten.
		boolean hasError = false;
		
		String annotName = "Annotation";
		if (annotType != null && annotType.getName() != null && annotType.getName().trim().isEmpty() == false) {
			annotName = annotType.getName() + " " + annotName;
		}
		
		// Missing flags: the value written starts from Print (4), and a Text annotation also gets
		// NoZoom and NoRotate, giving 4 | 8 | 0x10 = 28.
		if (obj == null) {
			/**
			 * Flags must be set to Print mode.
			 */
			hasError = true;
			an.addText(this, annotName + "'s F key is missing", true);
			if (annotType != null && "Text".equals(annotType.getName())) {
				// NoZoom
				flags |= 8;
				// NoRotate
				flags |= 0x10;
			}
		} else {
			// Existing flags: forbidden bits are cleared and required ones set. Example: a Text
			// annotation with 0x22 (Hidden and NoView) goes 0x22, 0x20, 0, then 4, 0xC, 0x1C, with
			// five messages.
			flags = obj.getIntValue();
			//Invisible
			if ((flags & 1) != 0){
				hasError = true;
				flags &= ~1;
				an.addText(this, annotName + "'s Invisible flag is set.", true);
			}
			
			//Hidden
			if ((flags & 2) != 0) {
				hasError = true;
				flags &= ~2;
				an.addText(this, annotName + "'s Hidden flag is set", true);
			}
			
			//NoView
			if ((flags & 0x20) != 0) {
				hasError = true;
				flags &= ~0x20;
				an.addText(this, annotName + "'s NoView flag is set.", true);
			}
			
			if ((flags & 4) == 0) {
				/**
				 * Flags must be set to Print mode.
				 */
				hasError = true;
				flags |= 4;
				an.addText(this, annotName + "'s Print flag is not set.", true);
			}
			
			if (annotType != null && "Text".equals(annotType.getName())) {
				//NoZoom
				if ((flags & 8) == 0) {
					hasError = true;
					flags |= 8;
					an.addText(this, annotName + "'s NoZoom is not set", true);
				}
				
				//NoRotate
				if ((flags & 0x10) == 0) {
					hasError = true;
					flags |= 0x10;
					an.addText(this, annotName + "'s NoRotate is not set", true);
				}
			}
		}
		
		if (hasError && an.isDirty()){
			annot.setFlags(flags);
		}
		
		// isRgbOutputIntent returns false both for a non-RGB profile and when there is no output
		// profile at all, so c and ic are reported in either case.
		PdfaDocument doc = an.getDocument();
		
		//non RGB OutputIntent
		if (isRgbOutputIntent(doc) == false) {
	
			//Check for C and IC
			//C
			if (dict.getResolved("c") != null) {
				// The colour fix runs once for each of c and ic that is present, so it can be
				// called twice for one annotation.
				if (an.isDirty()) {
					doc.fixAnnotationColors(an);
				}
				
				an.addText(this, "C not allowed when OutputIntent is not RGB.", true);
				
			}	
			
			//IC
			if (dict.getResolved("ic") != null) {
				if (an.isDirty()) {
					doc.fixAnnotationColors(an);
				}
				
				an.addText(this, "IC not allowed when OutputIntent is not RGB.", true);
			}	
		}
		
		// Appearance rules: R and D are deleted in dirty mode, and N must exist and be a stream.
		PdfDictionary apDict = (PdfDictionary)dict.getResolved("AP");
		if (apDict != null){	
			//R is not allowed
			if (apDict.getResolved("R") != null){			
				if (an.isDirty()){
					apDict.removeIgnoreCase("R");
				}
				an.addText(this, "R entry not allowed.", true);
			}
			
			//D is not allowed
			if (apDict.getResolved("D") != null){
				if (an.isDirty()){
					apDict.removeIgnoreCase("D");
				}
				an.addText(this, "D entry not allowed.", true);
			}
			
			//check normal one must be a stream
			if (apDict.getResolved("N") == null) {
				// With no N at all, the appearance is regenerated from the annotation instead of
				// being taken from a form.
				if (an.isDirty()){
					// Regenerate appearance
					annot.setNeedsAppearance(true);
					
					PdfaDocument doc2 = an.getDocument();
					AnnotationAppearance.regenerateAppearance(doc2.pdfDocument, annot, doc2.sourceDocument);
				}
				an.addText(this, "N entry not present.", true);
			} else if (!(apDict.getResolved("N") instanceof PdfStream)) {
				// An N that is not a stream is replaced by the dictionary of the annotation's
				// appearance form, stored indirectly, and the annotation's appearance is then
				// rebuilt from the updated AP.
				if (an.isDirty()){
					//See if we can get the appearance form
					FormXObject frm = annot.getAppearanceForm();
					// A missing form or form dictionary stops the check with a
					// ConformanceException before N is changed.
					if (frm == null) {
						throw new ConformanceException("Failed to get annotaion's Normal current-state Form XObject");
					}
					PdfDictionary frmStream = frm.getDictionary();
					if (frmStream == null) {
						throw new ConformanceException("Form XObject missing a stream instance");
					}
					apDict.addIndirect("N", frmStream);	
					annot.setAppearance(CommentExport.buildAppearance(apDict, an.getDocument().sourceDocument.getResourceSource(), null));
				}
				an.addText(this, "N entry not a stream.", true);
			}
		}
	}

	/**
	 * True only when the document has an output profile whose colour space type is RGB.
	 */
	private boolean isRgbOutputIntent(PdfaDocument doc) throws PDFException {
		ICC_Profile iccOutput = doc.getOutputProfile();
		
		//Has an output intent
		if (iccOutput == null) {
			return false;
		}
		
		
		//RGB colors
		if (iccOutput.getColorSpaceType() == ColorSpace.TYPE_RGB) {
			return true;
			
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see com.solvalio.preflight.checks.Check#getTitle()
	 */
	@Override
	public String getTitle() {
		return "Annot / Link Dictionaries";
	}
	/* (non-Javadoc)
	 * @see com.solvalio.preflight.checks.Check#getCheckpointName()
	 */
	@Override
	public String getCheckpointName() {
		return "PDFA_6_5_3";
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.preflight.checks.Check#check(com.solvalio.tb.visitor.Visitor)
	 */
	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}

}
