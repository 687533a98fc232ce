package com.solvalio.metafile.emf;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The records of one metafile in drawing order, with the page box and window of the picture.
 * read fills it from a Windows metafile (WMF); the converter of enhanced metafiles fills it
 * record by record through add.
 */
public class RecordList {
	/**
	 * Marks the optional placeable header in front of the metafile header.
	 */
	private static final int PLACEABLE_KEY = 0x9AC6CDD7;

	/** Page box in logical units. */
	public int left, top, right, bottom;
	public int width, height;
	/** Window origin translation and window extent. */
	public float windowX, windowY;
	public int windowWidth, windowHeight;
	public int originX, originY;
	/** Size of the picture in pixels; 0 until set, then the page size is used. */
	public int pixelWidth, pixelHeight;
	/** Logical units per inch, from the placeable header (1440 when absent). */
	private int unitsPerInch = 1440;
	/**
	 * Fixed at 96; nothing in this class changes it.
	 */
	private float dpi = 96f;

	private final List<MetafileRecord> records = new ArrayList<MetafileRecord>();

	public void add(MetafileRecord record) {
		records.add(record);
	}

	public int size() {
		return records.size();
	}

	public MetafileRecord get(int index) {
		return records.get(index);
	}

	public int recordCount() {
		return records.size();
	}

	public int getRecordCount() {
		return records.size();
	}

	public MetafileRecord getRecord(int index) {
		return records.get(index);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Sets the window origin translation in x (the negated window origin). */
	public void translateX(float offset) {
		windowX = offset;
	}

	public void translateY(float offset) {
		windowY = offset;
	}

	public float getDpi() {
		return dpi;
	}

	/** Logical units per inch. */
	public int getScale() {
		return unitsPerInch;
	}

	public int getPixelWidth() {
		// Falls back to the page width while no pixel size is set.
		return pixelWidth != 0 ? pixelWidth : width;
	}

	public int getPixelHeight() {
		return pixelHeight != 0 ? pixelHeight : height;
	}

	/**
	 * Reads a Windows metafile, with or without the placeable header. Each record becomes a
	 * MetafileRecord of its function number; coordinates are given in x, y order.
	 */
	public void read(DataInputStream in) throws IOException {
		// Little-endian. Without a placeable header this int already holds the type and header
		// size of the metafile header.
		int first = readInt(in);
		if (first == PLACEABLE_KEY) {
			readShort(in); // handle
			// Page box of the placeable header; without that header the box keeps its previous
			// values (0 in a new list).
			left = readShort(in);
			top = readShort(in);
			right = readShort(in);
			bottom = readShort(in);
			int inch = readUShort(in);
			// A unit count of 0 keeps the default of 1440.
			if (inch > 0) {
				unitsPerInch = inch;
			}
			readInt(in); // reserved
			readShort(in); // checksum
			// The metafile header follows the placeable header; its first int replaces the key
			// read above.
			first = readInt(in);
		}
		// META_HEADER: type and header size (9 words) were read as the first int
		readUShort(in); // version
		readInt(in); // file size
		readUShort(in); // number of objects
		readInt(in); // largest record
		readUShort(in); // unused
		// Normalised so width and height are never negative; e.g. left 100, right 20 gives left 20
		// and width 80.
		if (right < left) {
			int t = left; left = right; right = t;
		}
		if (bottom < top) {
			int t = top; top = bottom; bottom = t;
		}
		width = right - left;
		height = bottom - top;
		// The window starts as the page box; a record with function 0x20C later overrides the
		// extent.
		windowWidth = width;
		windowHeight = height;
		originX = left;
		originY = top;

		while (true) {
			long sizeWords;
			int function;
			try {
				// The size counts 16-bit words and includes the 3 words of size and function.
				sizeWords = readInt(in) & 0xffffffffL;
				function = readUShort(in);
			} catch (EOFException e) {
				break;
			}
			// Function 0 ends the records; a size below 3 words cannot even hold the record
			// header.
			if (function == 0 || sizeWords < 3) {
				break;
			}
			// Body length is the size minus the 3 header words, capped so n * 2 cannot overflow;
			// e.g. size 5 gives 2 words, 4 bytes.
			int n = (int) Math.min(Integer.MAX_VALUE / 2, sizeWords - 3);
			byte[] data = new byte[n * 2];
			in.readFully(data);
			MetafileRecord rec = convert(function, data);
			if (rec != null) {
				// The function number becomes the type of every converted record.
				rec.type = function;
				add(rec);
			}
			// The extent is stored height first, then width.
			if (function == 0x20C && data.length >= 4) {
				windowHeight = s16(data, 0);
				windowWidth = s16(data, 2);
			}
		}
	}

	/**
	 * Builds the parameters in the order the renderer reads them. The byte readers below give 0
	 * past the end of d, so a short body yields zeros instead of an exception.
	 */
	private static MetafileRecord convert(int function, byte[] d) {
		MetafileRecord r;
		int words = d.length / 2;
		switch (function) {
		case 0x0201: // SETBKCOLOR
		case 0x0209: // SETTEXTCOLOR
			r = new MetafileRecord();
			addColor(r, d, 0);
			return r;
		case 0x02FA: // CREATEPENINDIRECT: style, width, color
			r = new MetafileRecord();
			r.addParam(u16(d, 0));
			// The pen width takes two words at bytes 2 to 5, so the color starts at byte 6; only
			// the first width word is kept. Parameters: style, r, g, b, width.
			addColor(r, d, 6);
			r.addParam(s16(d, 2));
			return r;
		case 0x02FC: // CREATEBRUSHINDIRECT: style, color, hatch
			r = new MetafileRecord();
			r.addParam(u16(d, 0));
			addColor(r, d, 2);
			r.addParam(u16(d, 6));
			return r;
		case 0x02FB: { // CREATEFONTINDIRECT
			// The face name starts at byte 18 and runs to the first zero byte or the end of the
			// body.
			String face = "";
			if (d.length > 18) {
				int end = 18;
				while (end < d.length && d[end] != 0) {
					end++;
				}
				face = new String(d, 18, end - 18, Charset.forName("windows-1252"));
			}
			MetafileRecord.EmfStringRecord f = new MetafileRecord.EmfStringRecord(face);
			int height = s16(d, 0);
			int escapement = s16(d, 4);
			int orientation = s16(d, 6);
			int weight = s16(d, 8);
			int italic = u8(d, 10);
			int strikeOut = u8(d, 12);
			// Parameter order: height, italic, weight, orientation, escapement, strike-out, then
			// weight and escapement again.
			f.addParam(height);
			f.addParam(italic);
			f.addParam(weight);
			f.addParam(orientation);
			f.addParam(escapement);
			f.addParam(strikeOut);
			f.addParam(weight);
			f.addParam(escapement);
			return f;
		}
		case 0x0324: // POLYGON
		case 0x0325: // POLYLINE
		case 0x0538: // POLYPOLYGON: counts and points in file order
			r = new MetafileRecord();
			for (int i = 0; i < words; i++) {
				r.addParam(s16(d, 2 * i));
			}
			return r;
		case 0x0521: { // TEXTOUT: length, string, y, x
			// The string is padded to an even length, so y sits at byte 2 + padded and x after it;
			// e.g. length 5 pads to 6, putting y at byte 8 and x at 10. x is added first.
			int len = u16(d, 0);
			int padded = (len + 1) & ~1;
			byte[] text = slice(d, 2, len);
			MetafileRecord.RecordData t = new MetafileRecord.RecordData(text);
			t.addParam(s16(d, 2 + padded + 2));
			t.addParam(s16(d, 2 + padded));
			return t;
		}
		case 0x0A32: { // EXTTEXTOUT: y, x, length, options, [rect], string, [dx]
			int y = s16(d, 0);
			int x = s16(d, 2);
			int len = u16(d, 4);
			int opts = u16(d, 6);
			int pos = 8;
			int[] rect = null;
			// If either bit of 0x0006 is set, a rectangle of four words comes before the string.
			if ((opts & 0x0006) != 0 && d.length >= pos + 8) {
				rect = new int[] { s16(d, pos), s16(d, pos + 2), s16(d, pos + 4), s16(d, pos + 6) };
				pos += 8;
			}
			byte[] text = slice(d, pos, len);
			MetafileRecord.RecordData t = new MetafileRecord.RecordData(text);
			t.addParam(x);
			t.addParam(y);
			t.addParam(opts);
			// Only bit 0x0004 passes the rectangle on, as x, y, width and height.
			if ((opts & 0x0004) != 0 && rect != null) {
				t.addParam(rect[0]);
				t.addParam(rect[1]);
				t.addParam(rect[2] - rect[0]);
				t.addParam(rect[3] - rect[1]);
			}
			// The dx values start after the string padded to even length: at most len of them,
			// stopping at the end of the body.
			pos += (len + 1) & ~1;
			for (int i = 0; i < len && pos + 2 <= d.length; i++, pos += 2) {
				t.addParam(s16(d, pos));
			}
			return t;
		}
		case 0x0142: // DIBCREATEPATTERNBRUSH: style, usage, DIB
			return new MetafileRecord.RecordData(slice(d, 4, d.length - 4));
		case 0x0940: { // DIBBITBLT: rop, ySrc, xSrc, height, width, yDest, xDest, DIB
			// without a bitmap a reserved word follows xSrc
			int o = words == (function >> 8) ? 2 : 0;
			MetafileRecord.RecordData b = new MetafileRecord.RecordData(slice(d, 16 + o, d.length - 16 - o));
			// Object parameters: rop, width, height, ySrc, xSrc, yDest, xDest.
			b.addObjectParam((int) u32(d, 0));
			b.addObjectParam(s16(d, 10 + o));
			b.addObjectParam(s16(d, 8 + o));
			b.addObjectParam(s16(d, 4));
			b.addObjectParam(s16(d, 6));
			b.addObjectParam(s16(d, 12 + o));
			b.addObjectParam(s16(d, 14 + o));
			return b;
		}
		case 0x0B41: { // DIBSTRETCHBLT: rop, srcH, srcW, ySrc, xSrc, destH, destW, yDest, xDest, DIB
			// The bitmap starts at byte 20, after the 4-byte rop and eight words; parameters keep
			// file order.
			MetafileRecord.RecordData b = new MetafileRecord.RecordData(slice(d, 20, d.length - 20));
			b.addParam((int) u32(d, 0));
			for (int i = 0; i < 8; i++) {
				b.addParam(s16(d, 4 + 2 * i));
			}
			return b;
		}
		case 0x0F43: { // STRETCHDIB: rop, usage, srcH, srcW, ySrc, xSrc, destH, destW, yDest, xDest, DIB
			// The bitmap starts at byte 22. The rop is not stored; usage and the eight coordinates
			// follow in file order.
			MetafileRecord.RecordData b = new MetafileRecord.RecordData(slice(d, 22, d.length - 22));
			for (int i = 0; i < 9; i++) {
				b.addParam(s16(d, 4 + 2 * i));
			}
			return b;
		}
		case 0x061D: // PATBLT: rop, height, width, y, x
			r = new MetafileRecord();
			// The rop fills the first two words, so the loop starts at word 2.
			r.addParam((int) u32(d, 0));
			for (int i = 2; i < words; i++) {
				r.addParam(s16(d, 2 * i));
			}
			return r;
		case 0x012E: // SETTEXTALIGN
		case 0x0102: // SETBKMODE
		case 0x0106: // SETPOLYFILLMODE
		case 0x012D: // SELECTOBJECT
		case 0x01F0: // DELETEOBJECT
			r = new MetafileRecord();
			// An empty body gives 0.
			r.addParam(words > 0 ? u16(d, 0) : 0);
			return r;
		default:
			// coordinates are stored last to first (e.g. bottom, right, top, left)
			r = new MetafileRecord();
			// Reversing the file order hands the renderer its values first to last, e.g. left,
			// top, right, bottom.
			for (int i = words - 1; i >= 0; i--) {
				r.addParam(s16(d, 2 * i));
			}
			return r;
		}
	}

	private static void addColor(MetafileRecord r, byte[] d, int pos) {
		r.addParam(u8(d, pos));
		r.addParam(u8(d, pos + 1));
		r.addParam(u8(d, pos + 2));
	}

	private static byte[] slice(byte[] d, int from, int len) {
		// Clamped to the bytes that are left; a start past the end or a negative length gives an
		// empty array.
		int n = Math.max(0, Math.min(len, d.length - from));
		byte[] b = new byte[n];
		if (n > 0) {
			System.arraycopy(d, from, b, 0, n);
		}
		return b;
	}

	private static int u8(byte[] d, int pos) {
		return pos < d.length ? d[pos] & 0xff : 0;
	}

	private static int u16(byte[] d, int pos) {
		return u8(d, pos) | (u8(d, pos + 1) << 8);
	}

	private static int s16(byte[] d, int pos) {
		// The cast to short sign-extends: 0xFFFF becomes -1.
		return (short) u16(d, pos);
	}

	private static long u32(byte[] d, int pos) {
		return (u16(d, pos) | ((long) u16(d, pos + 2) << 16)) & 0xffffffffL;
	}

	private static int readUShort(DataInputStream in) throws IOException {
		// Little-endian, unlike DataInputStream.readShort; throws EOFException at the end of the
		// stream.
		int b0 = in.readUnsignedByte();
		int b1 = in.readUnsignedByte();
		return b0 | (b1 << 8);
	}

	private static int readShort(DataInputStream in) throws IOException {
		return (short) readUShort(in);
	}

	private static int readInt(DataInputStream in) throws IOException {
		// Low word first.
		return readUShort(in) | (readUShort(in) << 16);
	}
}
