/*
 * One piece of a compiled format, rendering text from a context.
 */
package com.solvalio.kb.format;

public interface Token {

	String format(FormatContext context);

}
