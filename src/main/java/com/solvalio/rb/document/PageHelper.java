/*
 * Static pass-throughs to BasePage, giving its page dictionary or creating a form field on it.
 */
package com.solvalio.rb.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.pdf.objects.PdfDictionary;

import java.awt.geom.Rectangle2D;

public class PageHelper {

	public static PdfDictionary getPageDict(BasePage page) {
		return page.getPageDict();
	}

	/**
	 * The arguments reach createFormField unchanged; the meaning of type and source is settled
	 * there.
	 */
	public static AcroFormField createWidget(BasePage page, String name, String type, Rectangle2D bounds, int source) throws PDFException {
		return page.createFormField(name, type, bounds, source);
	}
	
	

}
