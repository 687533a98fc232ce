package com.solvalio.google.b.b.c.b;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

/**
 * One table of a font: its tag and its bytes. Specific tables read their fields from the bytes.
 */
public class d_2 {
	protected final int tag;
	protected final byte[] data;
	protected com.solvalio.google.b.b.c.d_2 font;

	public d_2(int tag, byte[] data) {
		this.tag = tag;
		this.data = data;
	}

	public int tag() {
		return tag;
	}

	/** The bytes of the table as they are written into the font file. */
	public byte[] data() {
		return data;
	}

	public int length() {
		return data.length;
	}

	/** Called when the table is placed in a font, so it can read the tables it depends on. */
	public void attach(com.solvalio.google.b.b.c.d_2 font) {
		this.font = font;
	}

	protected int u8(int pos) {
		return u8(data, pos);
	}

	protected int u16(int pos) {
		return u16(data, pos);
	}

	protected int s16(int pos) {
		return (short) u16(data, pos);
	}

	protected long u32(int pos) {
		return u32(data, pos);
	}

	public static int u8(byte[] b, int pos) {
		return pos >= 0 && pos < b.length ? b[pos] & 0xff : 0;
	}

	public static int u16(byte[] b, int pos) {
		return (u8(b, pos) << 8) | u8(b, pos + 1);
	}

	public static long u32(byte[] b, int pos) {
		return ((long) u16(b, pos) << 16) | u16(b, pos + 2);
	}

	public static void put16(byte[] b, int pos, int v) {
		b[pos] = (byte) (v >> 8);
		b[pos + 1] = (byte) v;
	}

	public static void put32(byte[] b, int pos, long v) {
		b[pos] = (byte) (v >> 24);
		b[pos + 1] = (byte) (v >> 16);
		b[pos + 2] = (byte) (v >> 8);
		b[pos + 3] = (byte) v;
	}

	/**
	 * Builds the data of one table. The data can be set whole (b) or written field by field by
	 * the builders of the known tables; c() gives the table.
	 */
	public static class _b {
		protected final int tag;
		protected com.solvalio.google.b.b.c.d.i_2 fd;
		/** Smallest length of the table (the size of its fixed fields). */
		protected final int minLength;

		public _b(int tag) {
			this(tag, 0);
		}

		protected _b(int tag, int minLength) {
			this.tag = tag;
			this.minLength = minLength;
			this.fd = com.solvalio.google.b.b.c.d.i_2.x(minLength);
		}

		public int tag() {
			return tag;
		}

		/** Sets the whole data of the table. */
		public void b(com.solvalio.google.b.b.c.d.i_2 data) {
			this.fd = data;
		}

		/** The bytes of the table. */
		protected byte[] build() {
			byte[] b = fd.toBytes();
			if (b.length < minLength) {
				b = java.util.Arrays.copyOf(b, minLength);
			}
			return b;
		}

		/** The table built from the data. */
		public d_2 buildTable() {
			return com.solvalio.google.b.b.c.c_2.c(tag, build());
		}

		protected void u16(int offset, int value) {
			fd.n(offset, value);
		}

		protected void u32(int offset, long value) {
			fd.c(offset, value);
		}

		protected int readU16(int offset) {
			return fd.readUShort(offset);
		}
	}
}
