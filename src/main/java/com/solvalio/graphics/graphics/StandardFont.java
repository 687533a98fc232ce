package com.solvalio.graphics.graphics;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

/**
 * One of the standard PDF font families (0 Helvetica, 1 Times, 2 Courier) as an AWT font. A
 * style bit of 4 asks for underlined text. Drawn on a PDF page, it is written with the matching
 * standard PDF font.
 */
public class StandardFont extends Font {

	/**
	 * Bit 4 sits above Font.BOLD (1) and Font.ITALIC (2), so the bits combine: style 5 is bold and
	 * underlined.
	 */
	private static final long serialVersionUID = 1L;

	public static final int HELVETICA = 0;
	public static final int TIMES = 1;
	public static final int COURIER = 2;

	/**
	 * AWT logical font names that stand for the families, by family index.
	 */
	private static final String[] LOGICAL_NAMES = { Font.SANS_SERIF, Font.SERIF, Font.MONOSPACED };

	private final int family;

	public StandardFont(int style, int family, int size) {
		super(attributes(style, family, size));
		// Keeps the family as passed, even when attributes fell back to Helvetica, so
		// getStandardFamily can return a value outside 0 to 2.
		this.family = family;
	}

	private static Map<TextAttribute, Object> attributes(int style, int family, int size) {
		Map<TextAttribute, Object> attrs = new HashMap<TextAttribute, Object>();
		// Any other family index falls back to Helvetica, so the table lookup never goes out of
		// range.
		int index = family >= 0 && family < LOGICAL_NAMES.length ? family : HELVETICA;
		attrs.put(TextAttribute.FAMILY, LOGICAL_NAMES[index]);
		attrs.put(TextAttribute.SIZE, Float.valueOf(size));
		if ((style & Font.BOLD) != 0) {
			attrs.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		}
		if ((style & Font.ITALIC) != 0) {
			attrs.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
		}
		if ((style & 4) != 0) {
			attrs.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		}
		return attrs;
	}

	/**
	 * The family index: 0 Helvetica, 1 Times, 2 Courier.
	 */
	public int getStandardFamily() {
		return family;
	}

	/**
	 * Metrics of this font, measured without a device.
	 */
	@SuppressWarnings("deprecation")
	public FontMetrics getFontMetrics() {
		// FontMetrics has only a protected constructor, so an anonymous subclass is needed.
		return new FontMetrics(this) {
			private static final long serialVersionUID = 1L;
		};
	}
}
