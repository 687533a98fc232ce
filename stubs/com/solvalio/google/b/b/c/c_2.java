package com.solvalio.google.b.b.c;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

import com.solvalio.google.b.b.c.b.b.g_2;
import com.solvalio.google.b.b.c.b.b.h_2;
import com.solvalio.google.b.b.c.b.b.i_2;
import com.solvalio.google.b.b.c.b.b.m_2;
import com.solvalio.google.b.b.c.b.b.q_2;
import com.solvalio.google.b.b.c.b.b.r;
import com.solvalio.google.b.b.c.b.b.s;
import com.solvalio.google.b.b.c.b.b.t;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads fonts from TrueType/OpenType files and collections and writes a font back.
 */
public class c_2 {

	public static c_2 b() {
		return new c_2();
	}

	/** A builder of a new TrueType font (sfnt version 1.0). */
	public d_2._g c() {
		return new d_2._g(0x00010000L);
	}

	/**
	 * Reads all fonts of the stream: one for a single font file, every font of a collection.
	 * An empty stream gives no fonts.
	 */
	public d_2[] d(InputStream in) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bout.write(buf, 0, n);
		}
		byte[] data = bout.toByteArray();
		if (data.length < 12) {
			return new d_2[0];
		}
		long tag = com.solvalio.google.b.b.c.b.d_2.u32(data, 0);
		if (tag == (b_2.b("ttcf") & 0xffffffffL)) {
			int count = (int) com.solvalio.google.b.b.c.b.d_2.u32(data, 8);
			List<d_2> fonts = new ArrayList<d_2>();
			for (int i = 0; i < count; i++) {
				int offset = (int) com.solvalio.google.b.b.c.b.d_2.u32(data, 12 + 4 * i);
				fonts.add(readFont(data, offset));
			}
			return fonts.toArray(new d_2[fonts.size()]);
		}
		return new d_2[] { readFont(data, 0) };
	}

	private d_2 readFont(byte[] data, int offset) throws IOException {
		long version = com.solvalio.google.b.b.c.b.d_2.u32(data, offset);
		int numTables = com.solvalio.google.b.b.c.b.d_2.u16(data, offset + 4);
		List<com.solvalio.google.b.b.c.b.d_2> tables = new ArrayList<com.solvalio.google.b.b.c.b.d_2>();
		for (int i = 0; i < numTables; i++) {
			int rec = offset + 12 + 16 * i;
			if (rec + 16 > data.length) {
				throw new IndexOutOfBoundsException("Truncated table directory");
			}
			int tag = (int) com.solvalio.google.b.b.c.b.d_2.u32(data, rec);
			long tOffset = com.solvalio.google.b.b.c.b.d_2.u32(data, rec + 8);
			long tLength = com.solvalio.google.b.b.c.b.d_2.u32(data, rec + 12);
			if (tOffset + tLength > data.length) {
				throw new IndexOutOfBoundsException("Table " + b_2.c(tag) + " lies outside the font data");
			}
			byte[] bytes = new byte[(int) tLength];
			System.arraycopy(data, (int) tOffset, bytes, 0, (int) tLength);
			tables.add(c(tag, bytes));
		}
		return new d_2(version, tables);
	}

	/** Creates the table object for the tag. */
	public static com.solvalio.google.b.b.c.b.d_2 c(int tag, byte[] bytes) {
		if (tag == b_2.k) {
			return new h_2(tag, bytes);
		} else if (tag == b_2.q) {
			return new i_2(tag, bytes);
		} else if (tag == b_2.lb) {
			return new r(tag, bytes);
		} else if (tag == b_2.vb) {
			return new q_2(tag, bytes);
		} else if (tag == b_2.i) {
			return new t(tag, bytes);
		} else if (tag == b_2.o) {
			return new s(tag, bytes);
		} else if (tag == b_2.p) {
			return new m_2(tag, bytes);
		} else if (tag == b_2.v) {
			return new g_2(tag, bytes);
		} else if (tag == b_2.f) {
			return new com.solvalio.google.b.b.c.b.c.f_2(tag, bytes);
		} else if (tag == b_2.l) {
			return new com.solvalio.google.b.b.c.b.c.b_2(tag, bytes);
		}
		return new com.solvalio.google.b.b.c.b.d_2(tag, bytes);
	}

	/**
	 * Writes the font as a single sfnt file: the table directory in tag order, each table padded to
	 * four bytes, the table checksums and the head checksum adjustment.
	 */
	public void b(d_2 font, OutputStream out) throws IOException {
		Collection<com.solvalio.google.b.b.c.b.d_2> tables = font.tables();
		int numTables = tables.size();
		int entrySelector = 0;
		while ((1 << (entrySelector + 1)) <= numTables) {
			entrySelector++;
		}
		int searchRange = (1 << entrySelector) * 16;
		int headerSize = 12 + 16 * numTables;
		int total = headerSize;
		for (com.solvalio.google.b.b.c.b.d_2 t : tables) {
			total += (t.length() + 3) & ~3;
		}
		byte[] file = new byte[total];
		com.solvalio.google.b.b.c.b.d_2.put32(file, 0, font.sfntVersion());
		com.solvalio.google.b.b.c.b.d_2.put16(file, 4, numTables);
		com.solvalio.google.b.b.c.b.d_2.put16(file, 6, searchRange);
		com.solvalio.google.b.b.c.b.d_2.put16(file, 8, entrySelector);
		com.solvalio.google.b.b.c.b.d_2.put16(file, 10, numTables * 16 - searchRange);
		int rec = 12;
		int offset = headerSize;
		int headOffset = -1;
		for (com.solvalio.google.b.b.c.b.d_2 t : tables) {
			byte[] bytes = t.data().clone();
			if (t.tag() == b_2.q && bytes.length >= 12) {
				com.solvalio.google.b.b.c.b.d_2.put32(bytes, 8, 0);
				headOffset = offset;
			}
			System.arraycopy(bytes, 0, file, offset, bytes.length);
			com.solvalio.google.b.b.c.b.d_2.put32(file, rec, t.tag());
			com.solvalio.google.b.b.c.b.d_2.put32(file, rec + 4, checksum(file, offset, bytes.length));
			com.solvalio.google.b.b.c.b.d_2.put32(file, rec + 8, offset);
			com.solvalio.google.b.b.c.b.d_2.put32(file, rec + 12, bytes.length);
			rec += 16;
			offset += (bytes.length + 3) & ~3;
		}
		if (headOffset >= 0) {
			long sum = checksum(file, 0, file.length);
			com.solvalio.google.b.b.c.b.d_2.put32(file, headOffset + 8, (0xB1B0AFBAL - sum) & 0xffffffffL);
		}
		out.write(file);
		out.flush();
	}

	private static long checksum(byte[] b, int offset, int length) {
		long sum = 0;
		int end = offset + ((length + 3) & ~3);
		for (int i = offset; i < end; i += 4) {
			sum = (sum + com.solvalio.google.b.b.c.b.d_2.u32(b, i)) & 0xffffffffL;
		}
		return sum;
	}
}
