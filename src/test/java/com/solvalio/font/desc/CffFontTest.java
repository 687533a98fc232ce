package com.solvalio.font.desc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

/**
 * CFF font programs (FontFile3 /Type1C, OpenType CFF) as the renderer and the SVG/HTML export
 * load them: Type 2 charstrings take their width from the Private DICT's nominalWidthX and
 * defaultWidthX.
 */
public class CffFontTest {

	private static void put(ByteArrayOutputStream out, int... bytes) {
		for (int b : bytes)
			out.write(b);
	}

	/** One-item INDEX with offSize 1. */
	private static void index(ByteArrayOutputStream out, int... data) {
		// The count 1 takes two bytes, then offSize 1, then offsets 1 and 1 + data length. With
		// one byte per offset, data must stay at most 254 bytes.
		put(out, 0, 1, 1, 1, 1 + data.length);
		put(out, data);
	}

	/** A CFF font with .notdef and "A", a 200 by 200 square drawn at (100, 100). */
	private static byte[] font() {
		return font(new int[] { 28, 1, 244, 239, 239, 21, 28, 0, 200, 139, 5, 139, 28, 0, 200, 5, 28, 255, 56, 139, 5, 14 });
	}

	/** The same font with the given charstring for "A". */
	private static byte[] font(int[] a) {
		int[] notdef = { 14 };
		int[] priv = { 239, 21, 28, 0, 250, 20 }; // nominalWidthX 100, defaultWidthX 250
		int top = 4 + 6 + 24 + 2 + 2; // header, Name, Top DICT, String and Global Subr INDEXes
		// For the default font: charset = 38 + 6 + 1 + 22 = 67, and privOff = 67 + 3 = 70.
		int charStrings = top, charset = charStrings + 6 + notdef.length + a.length, privOff = charset + 3;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		put(out, 1, 0, 4, 1);
		index(out, 'T');
		// Each offset sits in the low byte of a 32-bit operand after 29, so the whole font must
		// stay under 256 bytes. 139 + priv.length is the one-byte operand encoding of the Private
		// DICT size, 6.
		index(out, 29, 0, 0, 0, charStrings, 17, 29, 0, 0, 0, charset, 15, 139 + priv.length, 29, 0, 0, 0, privOff, 18);
		put(out, 0, 0, 0, 0);
		// CharStrings INDEX: two glyphs, offSize 1, offsets 1, 2 and 2 + a.length.
		put(out, 0, 2, 1, 1, 1 + notdef.length, 1 + notdef.length + a.length);
		put(out, notdef);
		put(out, a);
		put(out, 0, 0, 34); // charset: glyph 1 is "A"
		put(out, priv);
		return out.toByteArray();
	}

	@Test
	public void glyphOutlineAndWidthFromType2Charstring() throws Exception {
		FontProgram cff = FontProgram.open(ByteBuffer.wrap(font()), null);
		assertTrue(cff instanceof CffFont);
		GlyphPath glyph = cff.getGlyph('A', false, false);
		assertEquals(new Rectangle(100, 100, 200, 200), glyph.getPath().getBounds());
		assertEquals(600, glyph.getWidth()); // 500 in the charstring plus nominalWidthX
	}

	/** The width may come before a hintmask that is the first stack-clearing operator. */
	@Test
	public void widthBeforeHintmask() throws Exception {
		// 500 100 50 hintmask 0x80, then the same square
		int[] a = { 28, 1, 244, 239, 189, 19, 0x80, 239, 239, 21, 28, 0, 200, 139, 5, 139, 28, 0, 200, 5, 28, 255, 56, 139, 5, 14 };
		GlyphPath glyph = FontProgram.open(ByteBuffer.wrap(font(a)), null).getGlyph('A', false, false);
		assertEquals(new Rectangle(100, 100, 200, 200), glyph.getPath().getBounds());
		assertEquals(600, glyph.getWidth());
	}
}
