/*
 * Each test calls one static StringUtil helper with a few inputs, including null and unparsable
 * text, and checks the result. No state is shared between the tests.
 */
package com.solvalio.pdf.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;

import org.junit.jupiter.api.Test;

/**
 * The shared helpers: comparisons that treat PDF names like their text, number
 * conversion with defaults, natural sorting and the rotated size of an area.
 */
class StringUtilTest {

	@Test
	void comparesPdfNamesWithTheirText() {
		assertTrue(StringUtil.isEqual(new PdfName("Highlight"), "Highlight"));
		assertFalse(StringUtil.isEqual(null, "x"));
		assertTrue(StringUtil.isEqual(null, null));
	}

	@Test
	void comparesTextIgnoringCase() {
		// The casts make the call resolve to the isEqual overload that takes two Objects.
		assertTrue(StringUtil.isEqual((Object) "Pages", (Object) "pages"));
		assertTrue(StringUtil.isEqual(new PdfName("Catalog"), "catalog"));
		assertFalse(StringUtil.isEqual((Object) "Page", (Object) "Pages"));
	}

	@Test
	void convertsValuesToNumbersOrTheDefault() {
		assertEquals(12.5, StringUtil.toDouble(new PdfNumber(12.5)), 1e-9);
		// The surrounding spaces are ignored here, and the one-argument toInt is called with text
		// that parses.
		assertEquals(7, StringUtil.toInt(" 7 "));
		assertEquals(-1, StringUtil.toInt("abc", -1));
		assertEquals(3, StringUtil.toInt(null, 3));
	}

	@Test
	void sortsNumbersInTextByValue() {
		assertTrue(StringUtil.compareNatural("Page 2", "Page 10") < 0);
		// 10 sorts after 9 by value, even though 'P' sorts before 'p' as plain characters.
		assertTrue(StringUtil.compareNatural("Page 10", "page 9") > 0);
	}

	@Test
	void rotationSwapsWidthAndHeight() {
		AffineTransformHolder h = StringUtil.rotationTransform(Math.toRadians(90), 200, 100);
		assertEquals(100, Math.abs(h.size.getX()), 1e-6);
		// A quarter turn of a 200 x 100 area gives 100 x 200. abs allows for the sign the rotation
		// leaves on each axis.
		assertEquals(200, Math.abs(h.size.getY()), 1e-6);
	}
}
