/*
 * Shared base for the annotation checks. It registers a subclass with the visitor as a form
 * handler, and it applies only when the provider's model equals the check. It also turns a failing
 * annotation into a located result. Subclasses call reportFailure from visit, which goes through
 * addFailure and createFailure to add a RectangleItem in top-left page coordinates to the node's
 * option results. isAnnotatable and getStructElement give subclasses the common kind filter and
 * the StructParent lookup.
 */
package com.solvalio.tb.k.matterhorn.annot;

import com.solvalio.tb.g.annotations.WidgetNode;
import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.db.document.PageInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.PopupAnnotation;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.structure.StructNode;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.FormHandler;
import com.solvalio.util.LicenseValidator;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public abstract class AnnotationFailureBase extends Check implements FormHandler,
		ComplianceCheck {

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
		}
	
	@Override
	public boolean check(DocumentProvider provider) {
		// The check applies only when the provider's model object equals this check instance.
		return equals(provider.getModel());
		}
	
	@Override
	public String getCheckpointName() {
		return "Matterhorn Checkpoint 28: Annotations";
		}


	@Override
	public String toString() {
		return getTitle();
		}
	
	protected void reportFailure (String msg, WidgetNode item) throws PDFException {
		addFailure (msg, item, false);
		}

	protected void addFailure (String msg, WidgetNode item, boolean hide) throws PDFException {
		item.getOptions().addResult(createFailure (msg, item, hide));
		}

	/**
	 * Builds a result on the node's page. When the annotation rectangle is present, it is flipped
	 * so that y grows downward from the top of the page.
	 */
	protected PageInfo createFailure (String msg, WidgetNode item, boolean hide) throws PDFException {
		
		// flips PDF page coordinates to top-left origin
		AffineTransform pageTX = new AffineTransform (1.0, 0.0, 0.0, -1.0, 0.0, item.getPageInfo ().getPageHeight ());

		// With a page height of 792, a rectangle spanning y 700 to 720 becomes y 72 to 92, because
		// each y maps to 792 minus y. A null rectangle is passed through unchanged.
		Rectangle2D location = item.getWidget ().getPdfRectangle ();
		if (location != null) {
			location = pageTX.createTransformedShape (location).getBounds2D ();
			}
		
		return new RectangleItem (getCheckpointName(), msg,
									item.getPageInfo ().getPageNumber (),
									location, hide, this);
		}
	
	/**
	 * Returns false for field widgets, popup and link annotations, and true for every other
	 * annotation kind.
	 */
	public boolean isAnnotatable (WidgetNode item) {
		PdfAnnotation annot = item.getWidget ();
		
		if (annot instanceof FieldWidget)
			return false;
		
		if (annot instanceof PopupAnnotation) {
			return false;
			}
		
		if (annot instanceof LinkAnnotation) {
			return false;
			}
		
		return true;
		}

	/**
	 * Resolves the annotation's StructParent number to a structure tree element. Returns null when
	 * the dictionary is missing (after handing an error to LicenseValidator.rethrowIfDev), when
	 * StructParent is absent or not a number, or when the tree has no element for it.
	 */
	public StructNode getStructElement (WidgetNode item) throws PDFException {
		PdfDictionary dict = item.getWidget ().getDictionary ();

		if (dict == null) {
			LicenseValidator.rethrowIfDev (new RuntimeException ("annotation dictionary missing"));
			return null;			
			}
		
		PdfObject obj = dict.getResolved ("StructParent");

		if (obj instanceof PdfNumber2) {
			PdfNumber2 num = (PdfNumber2) obj;

			return item.getDocument ().getStructTree ().getElement (num.getIntValue ());
			}
		
		return null;
		}
	
	}
