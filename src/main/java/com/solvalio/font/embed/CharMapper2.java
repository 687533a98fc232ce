/*
 * Builds a 256-entry code-to-char table from a CharEncoding, together with a reverse map from char
 * to the first code that claims it. Codes whose char is U+FFFF, U+FFFD, or private-use are marked
 * invalid, except that private-use chars stay valid in the encoding named WindowsSymbol. Strict
 * decoding rejects invalid codes, and rendering for an AWT font shows them as spaces.
 */
package com.solvalio.font.embed;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

public class CharMapper2 implements GlyphMapper {
	private char[] charMap = new char[256];
	private boolean[] valid = new boolean[256];
	private Map<Integer /*unicode*/, Integer /*code*/> reverseMap = new HashMap<Integer, Integer>();

	public CharMapper2(CharEncoding enc) {
		for (int i = 0; i < charMap.length; i++) {
			charMap[i] = enc.mapByte((byte)i);
		}
		boolean isSymbol = "WindowsSymbol".equals(enc.getName());
		for(int i = 0; i < charMap.length; i++) {
			// The WindowsSymbol exemption matters because SymbolEncoding maps every code into
			// U+F000 and above, which would otherwise make all 256 invalid.
			if ((!isSymbol && GlyphNames.isPrivateUse(charMap[i])) || charMap[i] ==  '\uFFFF' || charMap[i] == '\uFFFD' ) {
				valid[i] = false;
				if (i == 0) {
					Integer ih = (int)charMap[i];
					if (!reverseMap.containsKey(ih))
						reverseMap.put(ih, i);
				} else {
					// An invalid nonzero code i is remapped to char i, provided no earlier code
					// has claimed that char. For example, an invalid code 0x41 becomes 'A' and 'A'
					// encodes back to 0x41. If 'A' was already claimed, code 0x41 keeps its
					// invalid char.
					if (!reverseMap.containsKey(i)) {
						charMap[i] = (char)i;
						reverseMap.put(i, i);
					}
				}
			} else {
				valid[i] = true;
				Integer ih = (int)charMap[i];
				if (!reverseMap.containsKey(ih))
					reverseMap.put(ih, i);
			}
		}
	}

	@Override
	public char[] toGlyphs(char[] codes, boolean strict) {
		char []res = new char[codes.length];
		for (int i = 0; i < codes.length; i++) {
			// Codes of 256 or more return null in both modes.
			if (codes[i] >= valid.length)
				return null;
			if (strict) {
				if (!valid[(int)codes[i]])
					return null;
			}
			res[i] = charMap[codes[i]];
		}
		return res;
	}

	@Override
	public char[] toGlyphsForFont(char[] codes, Font awtFont) {
		char []res = new char[codes.length];
		for (int i = 0; i < codes.length; i++) {
			if (codes[i] >= valid.length)
				return null;
			if (!valid[(int)codes[i]]) {
				res[i] = ' ';
			} else {
				res[i] = charMap[codes[i]];
			}
		}
		return res;
	}

	@Override
	public char[] toCodes(char[] glyphs, boolean strict) {
		char []res = new char[glyphs.length];
		for (int i = 0; i < glyphs.length; i++) {
			Integer code = reverseMap.get((int)glyphs[i]);
			// A glyph with no code returns null in strict mode and becomes a space otherwise.
			if (code == null) {
				if (strict)
					return null; 
				res[i] = ' ';
			}
			else
				res[i] = (char)code.intValue();
		}
		return res;
	}

	@Override
	public char[] toCode(char glyph, boolean strict) {
		Integer code = reverseMap.get((int)glyph);
		if (code == null) {
             if (strict)
			 return null;
             return new char[] {' '};
		}
		return new char[] { (char)code.intValue() };
	}
}
