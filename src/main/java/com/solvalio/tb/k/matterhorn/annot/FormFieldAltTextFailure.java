/*
 * Flags visible form field widgets whose field has no TU entry and whose structure element has no
 * Alt text. A widget counts as visible when its hidden flag is clear and its rectangle touches the
 * crop box. The check mirrors the annotation alt-text check, but it reads TU from the field
 * dictionary rather than Contents from the widget. It uses the base class's StructParent lookup
 * and failure reporting.
 */
package com.solvalio.tb.k.matterhorn.annot;

import com.solvalio.tb.g.annotations.WidgetNode;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.structure.StructNode;

import java.awt.geom.Rectangle2D;

public class FormFieldAltTextFailure extends AnnotationFailureBase {
	
	private static FormFieldAltTextFailure instance = new FormFieldAltTextFailure ();
	
	public static FormFieldAltTextFailure getFormFieldAltCheckpoint () {
		return instance;
		}

	@Override
	public void visit(WidgetNode item) throws PDFException, ConformanceException {
		// Only field widgets are examined; every other annotation kind passes silently.
		if (item.getWidget () instanceof FieldWidget) {
			FieldWidget fieldWidget = (FieldWidget) item.getWidget ();
			
			if (fieldWidget.isHidden ()) {
				return;
				}
			
			Rectangle2D r = fieldWidget.getPdfRectangle ();
			
			if (! item.getPageInfo ().page.getCropBox ().intersects (r)) {
				return;
				}
			
			// TU is read from the dictionary of the field behind the widget, not from the widget's
			// own dictionary.
			PdfDictionary dict = ((FormField) fieldWidget.getField ()).getDict ();
			PdfObject tu = dict.getResolved ("TU");
			
			if (tu == null) {	
				StructNode structElement = getStructElement (item);
				
				// No report is made when the widget has no resolvable structure element.
				if (structElement != null && structElement.getAlternateText () == null) {
					reportFailure ("Form Field does not have a TU entry or an Alt description", item);
					}
				}
			}
		}
	
	@Override
	public String getConformanceLevel() {
		return "A form field whose hidden flag is not set and whose rectangle is not outside the crop-box and does not have a TU key does not have an alternative description (in the form of an Alt entry in the enclosing structure element).";
		}
	
	@Override
	public String getTitle () {
		return "Matterhorn Failure Condition 28-005";
		}

}
