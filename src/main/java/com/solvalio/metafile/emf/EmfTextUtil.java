package com.solvalio.metafile.emf;

import java.awt.Font;
import java.nio.charset.Charset;

/**
 * Text helpers of the metafile renderer.
 */
public final class EmfTextUtil {
	private EmfTextUtil() {
	}

	/** The horizontal part of text alignment flags: 0 left, 2 right, 6 center. */
	public static int horizontalAlign(int flags) {
		return flags & 0x06;
	}

	/** The vertical part of text alignment flags: 0 top, 8 bottom, 24 baseline. */
	public static int verticalAlign(int flags) {
		return flags & 0x18;
	}

	/**
	 * Decodes the bytes of a text record: as Windows-1252 text, or, for a font with a symbol face
	 * (Symbol, Wingdings, Webdings), as codes in the private use area at U+F000 that such fonts
	 * map their glyphs to.
	 */
	public static String decodeText(FontSpec fontSpec, byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		int len = bytes.length;
		// Trailing zero bytes are dropped, so a zero-terminated string decodes without NUL
		// characters.
		while (len > 0 && bytes[len - 1] == 0) {
			len--;
		}
		Font font = fontSpec != null ? fontSpec.font : null;
		String family = font != null ? font.getFamily().toLowerCase() : "";
		if (font != null && (family.startsWith("symbol") || family.startsWith("wingdings") || family.startsWith("webdings"))) {
			StringBuilder sb = new StringBuilder(len);
			for (int i = 0; i < len; i++) {
				// For example, byte 0x41 becomes U+F041; when the font cannot display that, the
				// plain byte value is used.
				char c = (char) (0xF000 | (bytes[i] & 0xff));
				sb.append(font.canDisplay(c) ? c : (char) (bytes[i] & 0xff));
			}
			return sb.toString();
		}
		// A null fontSpec or a non-symbol font ends here.
		return new String(bytes, 0, len, Charset.forName("windows-1252"));
	}
}
