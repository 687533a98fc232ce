/*
 * Installs appearance streams on annotations flagged as needing one. A field widget gets a new
 * form XObject sized to its rectangle, with origin 0,0, stored as the normal (N) appearance of an
 * AP dictionary that is created when absent. Other annotations generate their own appearance. The
 * flag is then cleared, so a repeat call does nothing.
 */
package com.solvalio.jb.graphics;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.graphics.ProcessDocument;

import java.awt.geom.Rectangle2D;

public class AnnotationAppearance {
	
	public static void regenerateAppearance(DocumentParser parser, PdfAnnotation pdfAnnotation, ProcessDocument doc) throws PDFException {
		if (pdfAnnotation.isNeedsAppearance()) {
			if (pdfAnnotation instanceof FieldWidget) {
				double width = pdfAnnotation.getRectangle().getWidth();
				double height = pdfAnnotation.getRectangle().getHeight();				
				FormXObject xobj = new FormXObject(doc, null, new Rectangle2D.Double(0, 0, width, height), false);
				pdfAnnotation.setPageHeight(xobj.getDisplayHeight());

				PdfDictionary ap = (PdfDictionary) pdfAnnotation.getDictionary().getResolved("AP"); //$NON-NLS-1$
				if (ap == null) {
					ap = new PdfDictionary();
					pdfAnnotation.getDictionary().putEntry("AP", ap); //$NON-NLS-1$
				}
				copyAppearanceEntry("N", ap, xobj.getFormDictionary(), parser); //$NON-NLS-1$
			} else {
				pdfAnnotation.generateAppearance();
			}
			
			pdfAnnotation.setNeedsAppearance(false);
		}
	}

	private static void copyAppearanceEntry(String apType, PdfDictionary ap, PdfDictionary xobjDict, DocumentParser parser) throws PDFException {
		PdfObject o = ap.getRaw(apType);
		// When N is an indirect reference, the new form takes over that reference, and the parser
		// (if given) maps it to the form, so existing pointers reach the new appearance.
		if (o != null && o instanceof PdfReference) {
			if (parser != null) {
				parser.putObject((PdfReference) o, (PdfObject) xobjDict);
			}
			xobjDict.setReference((PdfReference) o);
		} else if (o == null || !(o instanceof PdfDictionary)) {
			// An absent or non-dictionary N becomes a new indirect entry; a direct dictionary N is
			// kept unchanged.
			ap.addIndirect(apType, xobjDict);
		}
	}

}
