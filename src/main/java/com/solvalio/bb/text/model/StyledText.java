/*
 * A visitable element that can hand out its content as an AttributedString.
 */
package com.solvalio.bb.text.model;

import com.solvalio.bb.elements.ElementVisitable;

import java.text.AttributedString;

public interface StyledText extends ElementVisitable {

	AttributedString getPlainText();

}
