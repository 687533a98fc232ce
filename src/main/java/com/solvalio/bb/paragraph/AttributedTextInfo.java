/*
 * Holds an attributed string and an alignment as a text block source, with font fallback applied
 * to the string at construction.
 */
package com.solvalio.bb.paragraph;

import com.solvalio.font2.FontResolver;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.TextBlockSource;

import java.text.AttributedString;

public class AttributedTextInfo implements TextBlockSource {

	private AttributedString text;
	Alignment alignment;
	public AttributedTextInfo(AttributedString text, Alignment alignment) {
		this.text = text;
		this.alignment = alignment;
		if (text != null) {
			FontResolver.applyFontFallback(text);
		}
	}
	
	@Override
	public AttributedString getText() {
		return text;
	}

	@Override
	public Alignment getStyle() {
		return alignment;
	}

	@Override
	public boolean isEmpty() {
		// Emptiness depends only on null; a zero-length string still counts as non-empty.
		if (text == null) return true;
		return false;
	}

}
