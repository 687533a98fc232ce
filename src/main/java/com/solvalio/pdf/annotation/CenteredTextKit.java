/*
 * Editor kit that builds CenteredTextDocument instances and uses AnnotationViewFactory for views.
 * It centres text vertically both through its default vertical alignment and by setting the
 * document's text-valign property to middle.
 */
package com.solvalio.pdf.annotation;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.ViewFactory;

import com.solvalio.rb.document.PDFDocumentBase;

public class CenteredTextKit extends FormEditorKit {

	public CenteredTextKit(PDFDocumentBase doc, SimpleAttributeSet attr) {
		super(doc, attr);
	}
	
	@Override
	XfaFontDocument newDocument(){
		return new CenteredTextDocument(config);
	}

	@Override
	Integer getDefaultVerticalAlign(){
		return StyleConstants.ALIGN_CENTER;
	}
	
	@Override
	void applyVerticalAlign(XfaFontDocument xdoc) {
		xdoc.putProperty("text-valign", "middle"); //$NON-NLS-1$
	}

	@Override
	ViewFactory createViewFactory() {
		return new AnnotationViewFactory();
	}

}
