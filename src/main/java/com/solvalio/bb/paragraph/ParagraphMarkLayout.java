/*
 * Builds a pilcrow character carrying the given text attributes and lays it out on demand. Each
 * call makes a new TextLayout from the stored attributed string for the supplied render context.
 */
package com.solvalio.bb.paragraph;

import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Map;

public class ParagraphMarkLayout {

	TextLayout layout;
	AttributedString text;
	
	public ParagraphMarkLayout(Map<? extends AttributedCharacterIterator.Attribute, ?> attributes) {
		// paragraph mark glyph
		char charAt = '\u00b6';
		text = new AttributedString(Character.toString(charAt));
		// The attributes cover the one character, range 0 to 1.
		text.addAttributes(attributes, 0, 1);
	}
	
	public float getHeight(FontRenderContext fontRenderContext) {
		TextLayout tmpLayout = new TextLayout(text.getIterator(), fontRenderContext);
		// Line height as the sum of ascent, descent and leading of the laid-out glyph.
		return tmpLayout.getAscent()+tmpLayout.getDescent()+tmpLayout.getLeading();
	}

	public TextLayout getLayout(FontRenderContext deFrc) {
		return new TextLayout(text.getIterator(), deFrc);
	}

}
