package com.solvalio.font;

import java.awt.Font;

/**
 * Fixed metrics of one font style: ascents, descents and the widths of the codes 0-255, all in
 * thousandths of the font size, with the Java font they stand for.
 */
public class FontMetrics2 {
	public int maxAscent;
	public int maxDescent;
	public int ascent;
	public int descent;
	public Font font;
	/**
	 * Indexed by code 0-255. A width of 500 means half the font size.
	 */
	public int[] widths;
}
