/*
 * Builds text views by element name: sections get a vertically stacking RotatedTextView,
 * paragraphs go through createParagraphView, and content elements, unnamed elements and any other
 * names get a TextRange.
 */
package com.solvalio.pdf.annotation;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class TextViewFactory implements ViewFactory {

	@Override
	public View create(Element elem) {
		String kind = elem.getName();
        if (kind != null) {
            if (kind.equals(AbstractDocument.SectionElementName)) {
                return new RotatedTextView(elem, View.Y_AXIS);
            } else if (kind.equals(AbstractDocument.ParagraphElementName)) {
                return createParagraphView(elem);
            } else if (kind.equals(AbstractDocument.ContentElementName)) {
                return new TextRange(elem);
            }
        }
        
        return new TextRange(elem);
	}
	
	/**
	 * Package-private hook so a subclass can supply a different paragraph view.
	 */
	View createParagraphView(Element elem) {
        return new LayoutParagraphView(elem);
	}

}
