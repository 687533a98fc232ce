package com.solvalio.n.fonts;

/**
 * Font item types:
 * 1. SystemFont: a font that is installed in the os
 * 2. DocumentFont: a font that is used in the document
 * 3. StandardFont: a font that is defined by the PDF specs
 */
public interface FontItem {
	/**
	 * Name used for lookups. For standard fonts this is the base font name, not the text from
	 * toString.
	 */
	String getName();
}
