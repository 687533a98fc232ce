package com.solvalio.bb.text.model;

import com.solvalio.render.layout.LayoutElement;

import java.text.AttributedString;

public interface StyledText extends LayoutElement {

	/**
	 * Returns the text with its attributes as an AttributedString.
	 */
	AttributedString getPlainText();

}
