/*
 * Represents a Popup annotation whose only state of its own is an open/closed flag. A new popup
 * has no color and is set to no-zoom, read-only and no-view. It creates no interactive component,
 * and it paints only a stored appearance stream, if one exists. The flag is read from the "Open"
 * entry and exported as an "open" attribute of "yes" or "no". fillDictionary maps any value other
 * than "yes" back to false.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotations.LockableAnnotation;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.xml.Attributes2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

public class PopupAnnotation extends PdfAnnotation implements LockableAnnotation {
	/**
	 * open/close state 
	 */
	private boolean open = false;

	public PopupAnnotation(boolean pOpen, PageResourceManager resources) {
		// Delegates with a page height of 0.0, then applies the requested open state.
		this(0.0, resources);
		setOpen(pOpen);
	}
	
	public PopupAnnotation(double pageHeight, PageResourceManager resources) {
		super(pageHeight, resources);
		setColor((Color) null);
		setNoZoom(true);
		setReadOnly(true);
		setNoView(true);
	}

	public String getPdfSubtype() {
		return "Popup";
	}

	public JComponent createComponent(Point2D point, ActionVisitor actionVisitor) {
		return null;
	}

	public void paintAppearance(Graphics2D g2d) {
		if (getAppearance() != null) {
			drawAppearance(g2d);
		}		
	}

	public void recomputeAppearance() {
	}

	public boolean isOpen() {
		return this.open;
	}

	public void setOpen(boolean pOpen) {
		this.open = pOpen;
	}
	
	protected void readProperties(PdfDictionary dict, PageResources res, NamedDestinations namedDests, double docHeight) throws PDFException {
		PdfBoolean openObj = (PdfBoolean) dict.getResolved("Open");
		
		// When "Open" is absent, the current flag is kept unchanged.
		if(openObj != null){
			open = openObj.getValue();
		}
	}
	
	protected Attributes2 createExportElement() throws PDFException {
		Attributes2 retVal = new Attributes2("popup");
		if(isOpen()){
			retVal.setAttribute("open", "yes");
		}else{
			retVal.setAttribute("open", "no");
		}
		
		return retVal;
	}
	
	protected static void fillDictionary(Attributes2 rootElement, PdfDictionary dictionary) throws PDFException{
		
		dictionary.putEntry("Subtype", new PdfName("Popup"));
		String isOpen = rootElement.getAttribute("open");
		
		if (isOpen != null && isOpen.equals("yes")) {
			dictionary.putEntry("Open", new PdfBoolean(true));
		} else {
			dictionary.putEntry("Open", new PdfBoolean(false));
		}
	}
	
	public String defaultSubject() {
		return Messages.Localizer.getString("StickyNote");
	}

	public void generateAppearance() throws PDFException {
	}
}
