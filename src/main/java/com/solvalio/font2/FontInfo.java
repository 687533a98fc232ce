/*
 * Read-only accessors for a font's size, italic flag, weight, flags, name and ascent.
 */
package com.solvalio.font2;

public interface FontInfo {
	int getSize();

	boolean isItalic();

	int getWeight();

	int getFlags();

	String getName();

	int getAscent();
}
