/*
 * Paragraph formatting: alignment, character and paragraph text properties, indent, spacing,
 * borders and a keep-together flag.
 */
package com.solvalio.drawing.model;

import com.solvalio.bb.text.Alignment;
import com.solvalio.presentation.render.model.SpacingValue;

public interface ParagraphProperties2 {

	Alignment getFormat();
	
	TextProperties getCharProps();
	
	TextProperties getParaProps();

	int getIndent();

	ValueLookup getLookup();

	/**
	 * The spacing values are boxed Floats, so callers must allow for null.
	 */
	Float getSpaceBefore();

	Float getSpaceAfter();

	Float getLineSpacing();

	SpacingValue getBorderLeft();

	SpacingValue getBorderRight();

	Boolean isKeepTogether();
}
