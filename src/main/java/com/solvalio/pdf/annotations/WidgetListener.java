package com.solvalio.pdf.annotations;

import com.solvalio.pdf.PDFException;

/**
 * visit may throw PDFException, so a caller walking several fields must decide whether to
 * continue.
 */
public interface WidgetListener {

	/**
	 * @param field
	 * @throws PDFException 
	 */
	void visit(FormField field) throws PDFException;

}
