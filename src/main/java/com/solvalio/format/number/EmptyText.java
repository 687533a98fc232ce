/*
 * Text node that renders nothing and never counts as a digit.
 */
package com.solvalio.format.number;

public class EmptyText extends TextNode {

	public EmptyText() {
	}

	@Override
	protected String text() {
		return "";
	}

	@Override
	public boolean isDigit() {
		return false;
	}

}
