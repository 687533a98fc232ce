package com.solvalio.font.embed;

import com.solvalio.font.embed.Japan1Map;
import com.solvalio.font3.ToUnicodeCMap;

import java.awt.Font;
import java.util.List;

/**
 * Application of ToUnicodeCMap as encoder and decoder
 *
 */
public class CMapCodec implements GlyphMapper {
	private ToUnicodeCMap cmap;
	
	public CMapCodec(ToUnicodeCMap map) {
		cmap = map;
	}

	/**
	 * Convert the segmented list of byte strings to character codes using this cmap
	 * @return the chars, or null if a segment cannot be decoded
	 */
	public char[] decodeList(List<byte[]> segments, boolean strict) {
		StringBuilder decoded = new StringBuilder();
		for (byte[] seg : segments) {
			// Decoding stops at the first segment that fails; partial output is discarded.
			String segAsString = cmap.decodeBytes(seg, strict);
			if (segAsString == null) {
				return null;
			}
			decoded.append(segAsString);
		}
		char[] chars = new char[decoded.length()];
		decoded.getChars(0, chars.length, chars, 0);
		return chars;				
	}
	
	@Override
	public char[] toGlyphs(char[] mapped, boolean strict) {
		String decoded = cmap.decodeChars(mapped, strict);
		return  decoded == null ? null : decoded.toCharArray();
	}

	@Override
	public char[] toCodes(char[] string, boolean strict) {
		return cmap.encode(new String(string), strict);
	}

	@Override
	public char[] toCode(char c, boolean strict) {
		return cmap.encodeChar(c, strict);
	}
	
	/**
	 * Convert segment list to lenient list of character codes where undecodable segments are mapped to spaces
	 */
	public char[] decodeListSafe(List<byte[]> segments) {
		StringBuilder decoded = new StringBuilder();
		for (byte[] seg : segments) {
			// Always decodes strictly, and a failing segment becomes a single space so the output
			// stays aligned with the segments.
			String segAsString = cmap.decodeBytes(seg, true);
			if (segAsString == null) {
				decoded.append(' ');
			} else {
				decoded.append(segAsString);
			}
		}
		char[] chars = new char[decoded.length()];
		decoded.getChars(0, chars.length, chars, 0);
		return chars;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.font.embed.GlyphMapper#toGlyphsForFont(char[], java.awt.Font)
	 */
	@Override
	public char[] toGlyphsForFont(char[] s, Font font) {
		StringBuilder decoded = new StringBuilder();
		for (int i = 0; i < s.length; i++) {
			//	NUL chars become spaces
			if (s[i] == '\0') {
				decoded.append(' ');
				continue;
			}
			// For Adobe-Japan1 cmaps the direct unicode is preferred only when the font can
			// display it; otherwise decoding falls through to the cmap.
			if (cmap.getName().startsWith("Adobe-Japan1")) {
				//	map the code straight to unicode and use it if the font can display it
				Character unicode = Japan1Map.toUnicode(s[i]);
				if (unicode != null) {
					if (font.canDisplay(unicode)) {
						decoded.append(unicode);
						continue;
					}
				}
			}
			// Each code is decoded alone and strictly, so one bad code yields a space instead of
			// failing the whole string.
			String segAsString = cmap.decodeChars(new char[] {s[i]}, true);
			if (segAsString == null) {
				decoded.append(' ');
			} else {
				decoded.append(segAsString);
			}
		}
		char[] decodedChars = new char[decoded.length()];
		decoded.getChars(0, decodedChars.length, decodedChars, 0);
		return decodedChars;
	}
	
	public ToUnicodeCMap getCMap() {
		return cmap;
	}
	
	public boolean isSupported() {
		// Vertical cmaps are reported as unsupported.
		return !cmap.isVertical();
	}

}
