/*
 * Supplies a piece of text on demand through getText.
 */
package com.solvalio.sign.api;

public interface TextProvider {
	String getText();
}
