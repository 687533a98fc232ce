package com.solvalio.font3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The predefined Identity-H and Identity-V CMaps that composite (Type0) fonts name as their
 * Encoding, as written by the font embedder: the font factory loads them from /cmaps/ to turn
 * the two-byte codes of a shown string into CIDs.
 */
public class IdentityCMapTest {

	@Test
	public void twoByteCodesAreTheirOwnCids() throws Exception {
		FontResource h = FontResources2.getFontResource("Identity-H");
		// Each two bytes form one big-endian code, and that code is the CID: 01 02 gives 0x0102,
		// 00 41 gives 0x0041.
		assertArrayEquals(new char[] { 0x0102, 0x0041 }, h.decode(new byte[] { 1, 2, 0, 0x41 }));
		assertEquals(0, h.getWMode());
		// WMode 0 is horizontal writing, 1 is vertical.
		assertEquals(1, FontResources2.getFontResource("Identity-V").getWMode());
	}
}
