/*
 * Markup that groups text items whose owner's stroke color equals the stroke color of the markup's
 * first item.
 */
package com.solvalio.jb.markup;

import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.f.path.FormContentItem;

import java.awt.Color;

public class ColorMatchMarkup extends TextMarkup {
	
	ColorMatchMarkup(FormContentItem item, PdfPage page, ChangeListener2 listener) {
		super(item, page, listener);
	}	
	
	@Override
	boolean matches(FormContentItem item) {
		// The comparison uses equals, so the colors must match exactly, including alpha.
		return item.getOwner().getStrokeColor().equals(getColor());
	}
	public Color getColor() {
		return getStyle().getStrokeColor();
	}

}
