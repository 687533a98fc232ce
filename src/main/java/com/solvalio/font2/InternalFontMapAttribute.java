/*
 * Defines one shared attribute key, INTERNAL_FONT_MAP, for tagging runs of text in an
 * AttributedCharacterIterator.
 */
package com.solvalio.font2;

import java.text.AttributedCharacterIterator;

public class InternalFontMapAttribute extends AttributedCharacterIterator.Attribute {
	
	public static final InternalFontMapAttribute INTERNAL_FONT_MAP = new InternalFontMapAttribute("InternalFontMap");
	private static final long serialVersionUID = 1L;

	protected InternalFontMapAttribute(String name) {
		super(name);
	}

}
