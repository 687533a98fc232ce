/*
 * Markup whose matches accepts every item, so MarkupFactory groups each whole layout block into
 * one markup.
 */
package com.solvalio.jb.markup;

import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.f.path.FormContentItem;

public class UniformMarkup extends TextMarkup {
	
	UniformMarkup(FormContentItem item, PdfPage page, ChangeListener2 listener) {
		super(item, page, listener);
		
	}
	@Override
	boolean matches(FormContentItem item) {
		return true;
	}

}
