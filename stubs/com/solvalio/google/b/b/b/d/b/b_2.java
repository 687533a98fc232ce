package com.solvalio.google.b.b.b.d.b;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.pdfWeb.svg.SvgFontWriter calls to write a font.
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

/**
 * Writes a font as WOFF 1.0: the sfnt tables, each compressed with zlib when that makes it
 * smaller, behind the WOFF header and table directory.
 */
public class b_2 {
	/** The WOFF file of the font. */
	public com.solvalio.google.b.b.c.d.i_2 c(com.solvalio.google.b.b.c.d_2 font) throws IOException {
		ByteArrayOutputStream sfntOut = new ByteArrayOutputStream();
		com.solvalio.google.b.b.c.c_2.b().b(font, sfntOut);
		byte[] sfnt = sfntOut.toByteArray();

		int numTables = com.solvalio.google.b.b.c.b.d_2.u16(sfnt, 4);
		int headerSize = 44 + 20 * numTables;
		byte[][] stored = new byte[numTables][];
		int[] tags = new int[numTables];
		long[] checksums = new long[numTables];
		int[] origLengths = new int[numTables];
		int total = headerSize;
		for (int i = 0; i < numTables; i++) {
			int rec = 12 + 16 * i;
			tags[i] = (int) com.solvalio.google.b.b.c.b.d_2.u32(sfnt, rec);
			checksums[i] = com.solvalio.google.b.b.c.b.d_2.u32(sfnt, rec + 4);
			int offset = (int) com.solvalio.google.b.b.c.b.d_2.u32(sfnt, rec + 8);
			origLengths[i] = (int) com.solvalio.google.b.b.c.b.d_2.u32(sfnt, rec + 12);
			byte[] table = new byte[origLengths[i]];
			System.arraycopy(sfnt, offset, table, 0, table.length);
			byte[] packed = deflate(table);
			stored[i] = packed.length < table.length ? packed : table;
			total += (stored[i].length + 3) & ~3;
		}

		byte[] woff = new byte[total];
		com.solvalio.google.b.b.c.b.d_2.put32(woff, 0, 0x774F4646L); // 'wOFF'
		com.solvalio.google.b.b.c.b.d_2.put32(woff, 4, com.solvalio.google.b.b.c.b.d_2.u32(sfnt, 0));
		com.solvalio.google.b.b.c.b.d_2.put32(woff, 8, total);
		com.solvalio.google.b.b.c.b.d_2.put16(woff, 12, numTables);
		com.solvalio.google.b.b.c.b.d_2.put16(woff, 14, 0);
		com.solvalio.google.b.b.c.b.d_2.put32(woff, 16, sfnt.length);
		com.solvalio.google.b.b.c.b.d_2.put16(woff, 20, 1);
		com.solvalio.google.b.b.c.b.d_2.put16(woff, 22, 0);
		// no metadata and no private data: offsets 24 to 43 stay 0
		int offset = headerSize;
		for (int i = 0; i < numTables; i++) {
			int rec = 44 + 20 * i;
			com.solvalio.google.b.b.c.b.d_2.put32(woff, rec, tags[i]);
			com.solvalio.google.b.b.c.b.d_2.put32(woff, rec + 4, offset);
			com.solvalio.google.b.b.c.b.d_2.put32(woff, rec + 8, stored[i].length);
			com.solvalio.google.b.b.c.b.d_2.put32(woff, rec + 12, origLengths[i]);
			com.solvalio.google.b.b.c.b.d_2.put32(woff, rec + 16, checksums[i]);
			System.arraycopy(stored[i], 0, woff, offset, stored[i].length);
			offset += (stored[i].length + 3) & ~3;
		}
		return com.solvalio.google.b.b.c.d.i_2.of(woff);
	}

	private static byte[] deflate(byte[] data) {
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			int n = deflater.deflate(buf);
			out.write(buf, 0, n);
		}
		deflater.end();
		return out.toByteArray();
	}
}
