package com.solvalio.google.b.b.c.d;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The font data the SVG font writer (PDF to SVG/HTML) builds its tables in grows as it is written;
 * single bytes written past the first 64 land in the grown data.
 */
public class FontDataWriteTest {

	@Test
	public void bytesWrittenPastTheInitialSizeAreKept() {
		i_2 data = i_2.x(0);
		for (int i = 0; i < 200; i++) {
			data.c(i, (byte) i);
		}
		assertEquals(200, data.c());
		assertEquals((70 << 8) | 71, data.readUShort(70));
		assertEquals((198 << 8) | 199, data.readUShort(198));
	}
}
