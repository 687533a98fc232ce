/*
 * A java.awt.Font carrying four public synthetic-style flags (bold, underline, italic,
 * strikethrough); changing the size keeps those flags on the derived font.
 */
package com.solvalio.pdf.font3;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StyledFont extends Font {
	public boolean syntheticBold = false;
	public boolean syntheticUnderline = false;
	public boolean syntheticItalic = false;
	public boolean syntheticStrikethrough = false;
	
	public StyledFont(String name, int style, int size) {
		super(name, style, size);
	}
	
	public StyledFont(Map<? extends AttributedCharacterIterator.Attribute, ?> attributes) {
		super(attributes);
	}
	
	@Override
	public Font deriveFont(float size) {
		Map<TextAttribute, ?> attributes = super.getAttributes();
		Map<TextAttribute, Object> copy = new HashMap<>();
		Set<TextAttribute> keys = attributes.keySet();
		for (TextAttribute k : keys) {
			copy.put(k, attributes.get(k));
		}
		copy.put(TextAttribute.SIZE, Float.valueOf(size));
		StyledFont newFont = new StyledFont(copy);
		newFont.syntheticBold = syntheticBold;
		newFont.syntheticStrikethrough = syntheticStrikethrough;
		newFont.syntheticUnderline = syntheticUnderline;
		newFont.syntheticItalic = syntheticItalic;
		return newFont;
	}
}
