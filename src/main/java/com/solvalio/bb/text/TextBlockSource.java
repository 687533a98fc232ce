/*
 * A block of attributed text with an emptiness check and an Alignment style.
 */
package com.solvalio.bb.text;

import java.text.AttributedString;

public interface TextBlockSource {
	public boolean isEmpty();

	public AttributedString getText();

	public Alignment getStyle();
}
