/*
 * Reports annotations that are not tagged under an Annot structure element. Field widgets, popups,
 * links and PrinterMark annotations are skipped. For every other annotation, the StructParent
 * number is looked up in the structure tree, and the annotation passes only when the element's
 * standard type is Annot. Any other outcome, including a missing or non-numeric StructParent, adds
 * one failure through the base class.
 */
package com.solvalio.tb.k.matterhorn.annot;

import com.solvalio.tb.g.annotations.WidgetNode;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.PopupAnnotation;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.structure.StructNode;
import com.solvalio.util.LicenseValidator;

public class AnnotationStructureFailure extends AnnotationFailureBase {
	
	private static AnnotationStructureFailure instance = new AnnotationStructureFailure ();
	
	public static AnnotationStructureFailure getAnnotationStructureCheckpoint () {
		return instance;
		}

	@Override
	public void visit(WidgetNode item) throws PDFException, ConformanceException {

		PdfAnnotation annotation = item.getWidget ();
		
		// These are the same exclusions as isAnnotatable in the base class, tested inline here.
		if (annotation instanceof FieldWidget)
			return;
		
		if (annotation instanceof PopupAnnotation)
			return;
		
		if (annotation instanceof LinkAnnotation)
			return;
		
		PdfDictionary dict = annotation.getDictionary ();
		
		if (dict == null) {
			LicenseValidator.rethrowIfDev (new RuntimeException ("annotation dictionary missing"));
			return;			
			}
		
		// PrinterMark annotations are exempt here; PrinterMarkFailure instead requires them to
		// stay outside logical structure.
		PdfObject subtype = dict.getResolved ("Subtype");
		
		if (subtype instanceof PdfName && "PrinterMark".equals (((PdfName) subtype).getName ())) {
			return;
			}
		
		PdfObject pobj = dict.getResolved ("StructParent");
		
		if (pobj instanceof PdfNumber2) {
			PdfNumber2 num = (PdfNumber2) pobj;
			
			StructNode structElement = item.getDocument ().getStructTree ().getElement (num.getIntValue ());
			
			// Falling out of this block, whether because no element was found or because its type
			// differs, reaches the failure below.
			if (structElement != null && "Annot".equals (structElement.getStandardType ())) {
				return;
				}
			}

		reportFailure ("Annotation is not nested within an Annot tag in the Structure tree.", item);
		}
	
	@Override
	public String getConformanceLevel() {
		return "An annotation, excluding annotations of subtype Widget, Popup or Link, is not nested within an Annot tag.";
		}
	
	@Override
	public String getTitle () {
		return "Matterhorn Failure Condition 28-002";
		}

}
