/*
 * Parses small ToUnicode CMaps from text and checks how codes decode to Unicode strings. A bfrange
 * entry offsets its destination by the code's distance from the range start, and a bfchar entry
 * may give several characters. A cidchar entry maps a code to an integer value, and an unmapped
 * code gives null only when the decode call's second argument asks for a mapping. Each test builds
 * its own map through the parse helper, so no state is shared between tests.
 */
package com.solvalio.font3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.solvalio.pdf.PDFException;

/**
 * The ToUnicode CMaps that text extraction and search use to turn the codes of a shown string
 * back into Unicode: bfrange and bfchar entries.
 */
public class ToUnicodeCMapTest {

	/**
	 * ISO-8859-1 turns each character of the string into exactly one byte, so the CMap text
	 * reaches the parser as written.
	 */
	private static ToUnicodeCMap parse(String cmap) throws PDFException {
		return new ToUnicodeCMap(new ByteArrayInputStream(cmap.getBytes(StandardCharsets.ISO_8859_1)), false);
	}

	private static final String CMAP =
			"/CIDInit /ProcSet findresource begin\n"
			+ "12 dict begin\nbegincmap\n"
			+ "/CMapName /Test-UCS def\n"
			+ "1 begincodespacerange\n<0000> <FFFF>\nendcodespacerange\n"
			+ "1 beginbfrange\n<0020> <0022> <0041>\nendbfrange\n"
			+ "1 beginbfchar\n<0005> <00660066>\nendbfchar\n"
			+ "endcmap\nCMapName currentdict /CMap defineresource pop\nend\nend\n";

	@Test
	public void bfrangeShiftsTheLastCharacterByTheCodeOffset() throws PDFException {
		ToUnicodeCMap cmap = parse(CMAP);
		// The range <0020> <0022> starts at <0041>, so code 0x20 maps to 0x41 ("A").
		assertEquals("A", cmap.decodeBytes(new byte[] { 0x00, 0x20 }, true));
		// Code 0x22 is two past the range start, so it maps to 0x41 + 2 = 0x43, "C".
		assertEquals("C", cmap.decodeBytes(new byte[] { 0x00, 0x22 }, true));
		// decodeChars takes one code per char rather than two bytes per code, and joins the
		// results of all three codes.
		assertEquals("ABC", cmap.decodeChars(new char[] { 0x20, 0x21, 0x22 }, true));
	}

	@Test
	public void bfcharMayMapOneCodeToSeveralCharacters() throws PDFException {
		ToUnicodeCMap cmap = parse(CMAP);
		assertEquals("ff", cmap.decodeBytes(new byte[] { 0x00, 0x05 }, true));
	}

	@Test
	public void cidcharTakesIntegerCidsAndEndsAtItsOwnEndMarker() throws PDFException {
		ToUnicodeCMap cmap = parse("/CIDInit /ProcSet findresource begin\n"
				+ "12 dict begin\nbegincmap\n"
				+ "1 begincidchar\n<0003> 66\nendcidchar\n"
				+ "1 beginbfrange\n<0020> <0022> <0041>\nendbfrange\n"
				+ "endcmap\nend\nend\n");
		// The cidchar value 66 is a decimal integer rather than a hex string, and 66 decodes to
		// "B".
		assertEquals("B", cmap.decodeBytes(new byte[] { 0x00, 0x03 }, true));
		// The bfrange after endcidchar still decodes, so the cidchar block stopped at its own end
		// marker.
		assertEquals("C", cmap.decodeBytes(new byte[] { 0x00, 0x22 }, true));
	}

	@Test
	public void unmappedCodesGiveNullOnlyWhenAMappingIsRequired() throws PDFException {
		ToUnicodeCMap cmap = parse(CMAP);
		// 0x30 is inside the codespace but in no bfrange or bfchar; with true the result is null,
		// and with false the code itself comes back as the character U+0030.
		assertNull(cmap.decodeBytes(new byte[] { 0x00, 0x30 }, true));
		assertEquals("\u0030", cmap.decodeBytes(new byte[] { 0x00, 0x30 }, false));
	}

	@Test
	public void aRangeRefusesCodesOutsideIt() {
		// The range covers codes 0x20 to 0x22 and starts at 'A'; 0x23 is one past its end, so
		// charsAt throws. subRange from 0x21 starts one code later, so its characters begin at 'A'
		// + 1 = "B".
		CodeRangeMapping range = new CodeRangeMapping(0x20, 0x22, new char[] { 'A' });
		assertThrows(PDFException.class, () -> range.charsAt(0x23));
		assertEquals("B", range.subRange(0x21, 0x22).chars());
	}
}
