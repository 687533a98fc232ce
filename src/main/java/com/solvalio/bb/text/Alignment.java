/*
 * The four horizontal alignment values returned by ParagraphStyle.getAlign and
 * TextBlockSource.getStyle.
 */
package com.solvalio.bb.text;

public enum Alignment {
	LEFT,
	RIGHT,
	CENTER,
	BOTH;
}
