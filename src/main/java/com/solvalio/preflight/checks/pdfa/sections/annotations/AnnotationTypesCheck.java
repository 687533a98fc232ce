/*
 * Reports page annotations whose Subtype is not in a fixed allow list. When the node is dirty and
 * the invalid-annotation option permits, it also flattens or removes them. Each page is scanned
 * twice: first the page object's annotation list, where fixes go through the page's flatten and
 * remove methods, then the Annots array of the page dictionary, which catches entries the first
 * list did not hold. Dictionaries reported in the first pass are remembered so the second pass
 * does not report them again, and annotations with no Subtype are passed over in both passes.
 */
package com.solvalio.preflight.checks.pdfa.sections.annotations;

import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.g.annotations.AnnotationNode;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.ResourceHandler;
import com.solvalio.db.compliance.ComplianceOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class AnnotationTypesCheck extends Check implements ResourceHandler {
	public static final AnnotationTypesCheck INSTANCE = new AnnotationTypesCheck();
	
	private static Set<String> ALLOWED_ANNOTATION_TYPES;
	
	static {
		ALLOWED_ANNOTATION_TYPES = new HashSet<String>();
		ALLOWED_ANNOTATION_TYPES.add("Text");
		ALLOWED_ANNOTATION_TYPES.add("Link");
		ALLOWED_ANNOTATION_TYPES.add("FreeText");
		ALLOWED_ANNOTATION_TYPES.add("Line");
		ALLOWED_ANNOTATION_TYPES.add("Square");
		ALLOWED_ANNOTATION_TYPES.add("Circle");
		ALLOWED_ANNOTATION_TYPES.add("Highlight");
		ALLOWED_ANNOTATION_TYPES.add("Underline");
		ALLOWED_ANNOTATION_TYPES.add("Squiggly");
		ALLOWED_ANNOTATION_TYPES.add("StrikeOut");
		ALLOWED_ANNOTATION_TYPES.add("Stamp");
		ALLOWED_ANNOTATION_TYPES.add("Ink");
		ALLOWED_ANNOTATION_TYPES.add("Popup");
		ALLOWED_ANNOTATION_TYPES.add("Widget");
		ALLOWED_ANNOTATION_TYPES.add("PrinterMark");
		ALLOWED_ANNOTATION_TYPES.add("TrapNet");
	}

	/* (non-Javadoc)
	 * @see com.solvalio.preflight.checks.Check#getTitle()
	 */
	@Override
	public String getTitle() {
		return "Annot / Link types";
	}

	/* (non-Javadoc)
	 * @see com.solvalio.preflight.checks.Check#getCheckpointName()
	 */
	@Override
	public String getCheckpointName() {
		return "PDFA_6_5_2";
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.tb.visitor.node.ResourceHandler#visit(com.solvalio.tb.g.annotations.AnnotationNode)
	 */
	@Override
	public void visit(AnnotationNode pc) throws PDFException, ConformanceException {
		// Only options 0 and 3 allow a fix; any other value still reports, with the safe flag
		// false.
		ComplianceOptions ec = (ComplianceOptions) pc.getDatabase().getSignatureInfo();
		boolean safe = false;

		if (ec.getInvalidAnnotationOption() == 0) {
			safe = true;
		} else if (ec.getInvalidAnnotationOption() == 3) {
		 	safe = true;
		}
		
		// dictionaries of the annotations already reported
		List<PdfDictionary> toDelete = new ArrayList<PdfDictionary>();
		for (PdfAnnotation annot: (Vector<PdfAnnotation>) (Vector) pc.getPageInfo().page.getAnnotations()) {
			PdfDictionary dict = annot.getDictionary();
			
			PdfName annotType = (PdfName) dict.getResolved("Subtype");
			if (annotType != null && !ALLOWED_ANNOTATION_TYPES.contains(annotType.getName())) {
				// Option 0 always flattens; option 3 flattens an annotation that has a reply and
				// removes one that has none.
				if (pc.isDirty() && safe) {
					if (ec.getInvalidAnnotationOption() == 0) {
						((PdfPage) pc.getPageInfo().page).flattenAnnotation(annot);
					} else if (ec.getInvalidAnnotationOption() == 3) {
						if (annot.hasReply()) {
							((PdfPage) pc.getPageInfo().page).flattenAnnotation(annot);
						} else {
							((PdfPage) pc.getPageInfo().page).removeAnnotation(annot);
						}
					}
				}
				pc.addTextWithFlags(this, annotType.getName() + " is not an allowed annotation type", true, safe);
				toDelete.add(dict);
			}
		}
		
		// Also check the annotation types in the page's Annots array
		PdfArray annots = (PdfArray) pc.getPageInfo().pageDict.getResolved("Annots");
		if (annots != null) {
			for (int i = 0; i < annots.size(); i++) {
				PdfDictionary dict = (PdfDictionary) annots.get(i);
				PdfName annotType = (PdfName) dict.getResolved("Subtype");
				if (annotType != null && !ALLOWED_ANNOTATION_TYPES.contains(annotType.getName())) {
					boolean newViolation = true;
					// Matching is by reference, so the same dictionary reached through both lists
					// is reported once.
					for (PdfDictionary existingViolation:toDelete) {
						if (dict == existingViolation) {
							//don't want to report twice.
							newViolation = false;
							break;
						}
					}
					if (newViolation) {
						if (pc.isDirty() && safe) {
							// Entries caught only in this pass are removed straight from the
							// Annots array; i-- keeps the loop on the entry that moved into index
							// i.
							annots.remove(i);
							// stay on the same index after the removal
							i--;
						}
						pc.addTextWithFlags(this, annotType.getName() + " is not an allowed annotation type", true, safe);
					}
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.preflight.checks.Check#check(com.solvalio.tb.visitor.Visitor)
	 */
	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
		
	}
	

}
