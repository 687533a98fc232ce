/*
 * Gives annotations no content of their own: painting draws the stored appearance only when one
 * exists, while appearance recomputation, parsing, saving, export and creation-time changes do
 * nothing. Copying delegates to cloneAnnotation and logs and returns null on failure. Both
 * setBounds overloads keep the bounds field and the dictionary's Rect entry in step, writing Rect
 * as a flipped rectangle using the current page height.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.AnnotationComponent;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;

import javax.swing.JComponent;

/**
 * An annotation without content of its own: it only draws its appearance,
 * when it has one.
 */
public abstract class SimpleAnnotation extends AbstractAnnotation {

	/**
	 * @param nPageHeight
	 */
	public SimpleAnnotation(double nPageHeight, PageResourceManager resourceManager) {
		super(nPageHeight, resourceManager);
	}

	@Override
	public PdfAnnotation copy() {
		try {
			return (SimpleAnnotation) cloneAnnotation();
		}
		catch (PDFException e) {
			LicenseValidator.logThrowable(e);
			return null;
		}


	}

	@Override
	public JComponent createComponent(Point2D location, ActionVisitor annotationVisitor) {
		return new AnnotationComponent(this, location, annotationVisitor);
	}

	@Override
	public void paintAppearance(Graphics2D g2d) {
		if (getAppearance() != null) {
			drawAppearance(g2d);
		}
	}

	@Override
	public void recomputeAppearance() {

	}

	@Override
	public void setBounds(Rectangle2D newBounds) {

		// Bounds change even when there is no dictionary.
		bounds.setFrame(newBounds);
		if (dictionary != null) {
			try {
				PdfArray rect = (PdfArray) dictionary.getResolved("Rect");
				
		        // The stored Rect is flipped back with the page height so it can be compared with
		        // the new bounds; Rect is rewritten only when they differ or the conversion gave
		        // null.
		        Rectangle2D curBdbox = PdfConversions.toFlippedRectangle(rect, pageHeight); 

		        
				if(curBdbox != null) {
			        if(!bounds.equals(curBdbox)) {
			        	dictionary.putEntry("Rect", PdfConversions.flippedRectangleToPdfArray(bounds, pageHeight));
			        }
				} else {
					dictionary.putEntry("Rect", PdfConversions.flippedRectangleToPdfArray(bounds, pageHeight));
				}
			} catch (PDFException e) {
				// On a PDFException the new bounds stay set; the stack trace prints only in debug
				// mode.
				if(LicenseValidator.isDebugEnabled()) {
					e.printStackTrace();
				}				
			}
		}
	}

	@Override
	public void setBounds(double x, double y, double w, double h) {
		
		// Same values skip everything, e.g. (10, 20, 30, 40) on bounds already at 10, 20, 30, 40;
		// otherwise Rect is written without reading the old one.
		if (x != bounds.x || y != bounds.y || w != bounds.width || h != bounds.height) {
			bounds.setFrame(x, y, w, h);
			if (dictionary != null) {
				dictionary.putEntry("Rect", PdfConversions.flippedRectangleToPdfArray(bounds, pageHeight));
			}
		}
	}

	protected void saveToDict(PdfDictionary annotDict, PageResources resources, NamedDestinations docNamedDestinations, double pageHeight) throws PDFException {

	}

	@Override
	protected void parseSpecific(PdfDictionary annotDict, PageResources resources, NamedDestinations docNamedDestinations, double pageHeight) throws PDFException {

	}

	@Override
	protected Attributes2 createExportElement() throws PDFException {
		return null;
	}

	@Override
	public void setCreationTime(Date date) {
	}
}
