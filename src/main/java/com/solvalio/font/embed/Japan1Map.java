package com.solvalio.font.embed;

import com.solvalio.font3.FontResources2;
import com.solvalio.font3.ToUnicodeCMap;

/**
 * Maps Adobe-Japan1 CIDs straight to Unicode through the library's Adobe-Japan1-UCS2 cmap.
 */
public final class Japan1Map {

	private Japan1Map() {
	}

	/**
	 * The single Unicode character of a CID, or null when the cmap is not available or maps the
	 * CID to nothing or to more than one character.
	 */
	public static Character toUnicode(char cid) {
		// Any failure in loading or decoding gives null, like an unmapped CID.
		try {
			ToUnicodeCMap cmap = FontResources2.getCMap("Adobe", "Japan1");
			if (cmap == null) {
				return null;
			}
			// A character outside the BMP takes two chars, so it gives null too.
			String s = cmap.decodeChars(new char[] { cid }, true);
			if (s == null || s.length() != 1) {
				return null;
			}
			return s.charAt(0);
		} catch (Exception e) {
			return null;
		}
	}
}
