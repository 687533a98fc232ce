package com.solvalio.pdf.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFPage;

/**
 * An edit of the annotation shown by a widget. The page the widget is on applies it
 * (PdfPage.applyEdit, called by ContentEditor.applyAnnotationEdit).
 */
public interface AnnotationEdit {

	/**
	 * @return the widget (annotation component) whose annotation is edited
	 */
	Object getWidget();

	/**
	 * Makes the change on the given page.
	 * 
	 * @return true when the page changed
	 */
	boolean apply(IPDFPage page) throws PDFException;
}
