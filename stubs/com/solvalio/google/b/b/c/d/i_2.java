package com.solvalio.google.b.b.c.d;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.pdfWeb.svg.SvgFontWriter calls to build font tables.
 */

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Growable big-endian font data. A slice (c(offset)) writes into the same bytes from its own
 * start; each write returns the number of bytes written.
 */
public class i_2 {
	private static final class Store {
		byte[] bytes;
		int length;

		Store(int size) {
			bytes = new byte[Math.max(size, 64)];
		}

		void ensure(int end) {
			if (end > bytes.length) {
				bytes = Arrays.copyOf(bytes, Math.max(end, bytes.length * 2));
			}
			if (end > length) {
				length = end;
			}
		}
	}

	private final Store store;
	private final int base;
	/** Bytes written through this view, from its start. */
	private int extent;

	private i_2(Store store, int base) {
		this.store = store;
		this.base = base;
	}

	/** New empty data with room for size bytes. */
	public static i_2 x(int size) {
		return new i_2(new Store(size), 0);
	}

	/** New data holding a copy of the bytes. */
	public static i_2 of(byte[] bytes) {
		i_2 d = x(bytes.length);
		System.arraycopy(bytes, 0, d.store.bytes, 0, bytes.length);
		d.store.length = bytes.length;
		d.extent = bytes.length;
		return d;
	}

	/** A view that starts at offset of this one. */
	public i_2 c(int offset) {
		return new i_2(store, base + offset);
	}

	/** The length of this view: the end of the furthest byte written through it. */
	public int c() {
		return extent;
	}

	private int at(int offset, int size) {
		int pos = base + offset;
		store.ensure(pos + size);
		if (offset + size > extent) {
			extent = offset + size;
		}
		return pos;
	}

	/** Writes a byte. */
	public int c(int offset, byte value) {
		// the position first: at() may grow (replace) the array
		int p = at(offset, 1);
		store.bytes[p] = value;
		return 1;
	}

	/** Writes an unsigned 16-bit value. */
	public int n(int offset, int value) {
		int p = at(offset, 2);
		store.bytes[p] = (byte) (value >> 8);
		store.bytes[p + 1] = (byte) value;
		return 2;
	}

	/** Writes a signed 16-bit value. */
	public int j(int offset, int value) {
		return n(offset, value);
	}

	/** Writes an unsigned 32-bit value. */
	public int c(int offset, long value) {
		int p = at(offset, 4);
		store.bytes[p] = (byte) (value >> 24);
		store.bytes[p + 1] = (byte) (value >> 16);
		store.bytes[p + 2] = (byte) (value >> 8);
		store.bytes[p + 3] = (byte) value;
		return 4;
	}

	/** Writes the bytes. */
	public int b(int offset, byte[] bytes) {
		int p = at(offset, bytes.length);
		System.arraycopy(bytes, 0, store.bytes, p, bytes.length);
		return bytes.length;
	}

	/** Reads an unsigned 16-bit value. */
	public int readUShort(int offset) {
		int p = base + offset;
		if (p + 1 >= store.length) {
			return 0;
		}
		return ((store.bytes[p] & 0xff) << 8) | (store.bytes[p + 1] & 0xff);
	}

	/** The bytes from the start of this view to the end of all data written. */
	public byte[] toBytes() {
		int end = Math.max(store.length, base + extent);
		return Arrays.copyOfRange(store.bytes, base, Math.max(base, end));
	}

	/** Writes the bytes of this view to the stream. */
	public void b(OutputStream out) throws IOException {
		out.write(toBytes());
		out.flush();
	}
}
