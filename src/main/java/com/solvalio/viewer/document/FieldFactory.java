package com.solvalio.viewer.document;

import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.rb.document.BasePage;

import java.awt.geom.Rectangle2D;

/**
 * Creates new form fields on a page, as scripts do with addField.
 */
public class FieldFactory {

	/**
	 * Adds a field of the given type ("text", "button", "checkbox", ...) with one widget at rect
	 * (page space) to the page. Returns null when the page cannot hold new fields.
	 * 
	 * @param dpi the viewer's resolution, or 0 without a viewer
	 */
	public static AcroFormField createField(BasePage page, String name, String fieldType, Rectangle2D rect, int dpi) throws PDFException {
		// Only a PdfPage can take new fields. Any other kind of page gives null rather than an
		// exception.
		if (!(page instanceof PdfPage)) {
			return null;
		}
		return ImagePlacer.addFormField((PdfPage) page, fieldType, name, rect, 0);
	}
}
