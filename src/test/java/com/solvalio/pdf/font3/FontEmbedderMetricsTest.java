package com.solvalio.pdf.font3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.rb.font.FontCacheEntry;

import org.junit.jupiter.api.Test;

/**
 * Metrics of the standard 14 fonts, as text layout and Std14 embedding take them from
 * FontEmbedder.
 */
public class FontEmbedderMetricsTest {

	@Test
	public void widthsInGlyphSpaceAtSize1000() {
		// At size 1000 the widths equal the glyph-space units of the font.
		FontCacheEntry helv = FontEmbedder.getFontMetrics("Helvetica", 1000f);
		assertEquals(667, helv.getWidth('A'));
		assertEquals(278, helv.getWidth(' '));
		// WinAnsi 0x80 is the Euro sign.
		assertEquals(556, helv.getWidth(0x80));
		// The name is given in lower case and must still find Courier-Bold.
		assertEquals(600, FontEmbedder.getFontMetrics("courier-bold", 1000f).getWidth('i'));
		assertEquals(722, FontEmbedder.getFontMetrics("Times-Roman", 1000f).getWidth('A'));
	}

	@Test
	public void boundingBoxGivesMaxAscentAndDescent() {
		FontCacheEntry helv = FontEmbedder.getFontMetrics("Helvetica", 1000f);
		// Both values come from the font bounding box, and the descent is given as a positive
		// number.
		assertEquals(931, helv.getMaxAscent());
		assertEquals(225, helv.getMaxDescent());
	}

	@Test
	public void scaledToDrawSize() {
		FontCacheEntry helv = FontEmbedder.getFontMetrics("Helvetica", 12f);
		// 667 * 12 / 1000 = 8.004
		assertEquals(8, helv.charWidth('A'));
		// getWidth also rounds to whole pixels at the draw size, like charWidth.
		assertEquals(8, helv.getWidth('A'));
	}

	@Test
	public void symbolKeepsBuiltInCodes() {
		// Code 0x61 of the Symbol font is alpha, 631 wide.
		assertEquals(631, FontEmbedder.getFontMetrics("Symbol", 1000f).getWidth(0x61));
	}
}
