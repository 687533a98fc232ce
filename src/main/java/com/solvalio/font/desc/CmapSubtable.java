package com.solvalio.font.desc;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One subtable of a cmap: maps character codes of one platform and encoding to glyph ids.
 */
abstract class CmapSubtable {
	/**
	 * The platform and encoding ids of this subtable, fixed at construction.
	 */
	private final int platform;
	private final int encoding;

	protected CmapSubtable(int platform, int encoding) {
		this.platform = platform;
		this.encoding = encoding;
	}

	public int getPlatform() {
		return platform;
	}

	public int getEncoding() {
		return encoding;
	}

	/**
	 * The glyph id for the character code, 0 when the code is not mapped.
	 */
	public abstract int getGlyph(int charCode, boolean skipUnicode) throws IOException;

	/**
	 * Puts the character of each named glyph into nameToUnicode; names holds the glyph names in
	 * glyph id order.
	 */
	public abstract void fillNameMap(Hashtable<String, Character> nameToUnicode, Vector<String> names);

	/**
	 * A character code mapped to the glyph id, 0 when there is none.
	 */
	public abstract int getCharForGlyph(int gid);
}
