/*
 * Extends EditListener with callbacks that apply text or a font name to an annotation on a given
 * PdfPage, plus an editable flag with getter and setter.
 */
package com.solvalio.annotation;

import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.EditListener;

public interface TextEditListener extends EditListener
{
	void applyText(Annotation annotation, boolean lastLine, PdfPage page);

	void applyFont(Annotation annotation, String fontName, PdfPage page);

	void setEditable(boolean editable);

	boolean isEditable();
}
