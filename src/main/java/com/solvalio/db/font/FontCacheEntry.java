/*
 * Holds the cache state for one font: the FontBase2, a map from character-code byte keys to
 * Unicode strings, the EmbedCallback, and flagged and usable flags. UnicodeFontCache creates one
 * entry per font dictionary, adds mappings through putUnicodeMappings, and clears usable when
 * decoded text is not reversible.
 */
package com.solvalio.db.font;

import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.font3.FontBase2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontCacheEntry {
	private FontBase2 font;
	private Map<FontEmbedder.ByteKey, String> unicodeMap;
	private boolean flagged;
	private FontEmbedder.EmbedCallback encoding;
	/**
	 * True until some caller clears it.
	 */
	private boolean usable = true;
	
	public FontCacheEntry(FontBase2 font, FontEmbedder.EmbedCallback encoding) {
		this.font = font;
		this.unicodeMap = new HashMap<FontEmbedder.ByteKey, String>();
		this.flagged = font.isEmbedded(); // flag embedded fonts
		this.encoding = encoding;
	}
	
	public FontBase2 getFont() {
		return font;
	}
	
	public Map<FontEmbedder.ByteKey, String> getUnicodeMap() {
		return unicodeMap;
	}
	
	public void putUnicodeMappings(List<byte[]> codes, List<String> unicode)
	{
		// Codes and strings are paired by index, so unicode must be at least as long as codes or
		// get(i) fails; a repeated code overwrites its earlier mapping.
		for (int i = 0; i < codes.size(); ++i) {
			unicodeMap.put(new FontEmbedder.ByteKey(codes.get(i)), unicode.get(i));
		}
	}
	
	public boolean isFlagged() {
		return flagged;
	}
	
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
	
	public void setUsable(boolean usable) {
		this.usable = usable;
	}
	
	public boolean isUsable() {
		return usable;
	}
	
	public FontEmbedder.EmbedCallback getEncoding() {
		return encoding;
	}
}
