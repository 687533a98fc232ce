/*
 * Loads the bundled fallback font and checks OS/2 metrics and string bounds derived from it. The
 * font units are divided by unitsPerEm to give em fractions.
 */
package com.solvalio.pdf.font2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.font3.FontSource;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * Metrics read from the bundled fallback font (unitsPerEm 256, OS/2 version 3, line height 1067
 * thousandths of an em).
 */
public class OpenTypeFontTest {

	private static OpenTypeFont load() throws Exception {
		String path = Paths.get(OpenTypeFontTest.class.getResource("/fonts/DroidSansFallbackFull.ttf").toURI()).toString();
		OpenTypeFont font = new OpenTypeFont(path, 0);
		// readFontTables must succeed before any metric is read.
		assertTrue(font.readFontTables());
		return font;
	}

	@Test
	public void os2FieldsComeFromTheirOwnOffsets() throws Exception {
		OpenTypeFont font = load();
		assertEquals(new Dimension(0, 36), font.getSubscriptOffset());
		assertEquals(new Dimension(179, 166), font.getSuperscriptSize());
		// An x-height of 137 font units over 256 units per em.
		assertEquals(137 / 256f, font.getXHeight());
		assertEquals(183 / 256f, font.getCapHeight());
	}

	@Test
	public void stringBoundsAreInPixelsLikeTheWidth() throws Exception {
		// At 12 points, 1067 thousandths of an em is 12.804, which the bounds report as 13.
		Rectangle2D bounds = new FontSource(load()).getMetrics(12f, null, null).getStringBounds("A", null);
		// 1067 thousandths at 12 points
		assertEquals(13, bounds.getHeight());
		assertEquals(12, bounds.getWidth());
	}
}
