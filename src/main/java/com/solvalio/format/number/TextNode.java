/*
 * Base for rendered nodes: render joins prefix, subclass text and suffix, with later prepends
 * placed before earlier ones.
 */
package com.solvalio.format.number;

public abstract class TextNode {
	private String prefix = "", suffix = "";
	
	public void prependText(String text) {
		prefix = text + prefix;
	}
	
	public void appendText(String text) {
		suffix += text;
	}
	
	protected abstract String text();
	
	public String render() {
		return prefix + text() + suffix;
	}

	public abstract boolean isDigit();
}
