/*
 * Recognises a token at the start of text and reports it to a visitor.
 */
package com.solvalio.kb.format;

import com.solvalio.format.FormatVisitor;

public interface TokenMatcher {

	int match(CharSequence text, FormatVisitor builder);

}
