package com.solvalio.jbig2.encoder;

import com.solvalio.jbig2.bitmap.Jbig2Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a bitmap as one JBIG2 page holding a single lossless generic region, arithmetic coded
 * with template 0.
 */
public class Jbig2Writer {
	private static final int PAGE_INFORMATION = 48;
	private static final int IMMEDIATE_LOSSLESS_GENERIC_REGION = 39;
	private static final int END_OF_PAGE = 49;
	private static final int END_OF_FILE = 51;
	/** Context of the typical prediction bit for template 0. */
	private static final int TPGDON_CONTEXT = 0x9B25;
	/** Nominal adaptive template pixels of template 0: A1 to A4 as x, y pairs. */
	private static final int[] AT = { 3, -1, -3, -1, 2, -2, -2, -2 };

	/**
	 * Encodes the bitmap at the given resolution (pixels per inch; 0 for unknown). For PDF
	 * (forPdf) only the page information and region segments are written, as a JBIG2Decode stream
	 * wants them; otherwise a complete JBIG2 file. typicalPrediction codes rows equal to the row
	 * above with one bit.
	 */
	public static void write(OutputStream out, Jbig2Bitmap bitmap, int xres, int yres, boolean forPdf, boolean typicalPrediction)
			throws IOException, Jbig2Exception {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The size is checked before any byte goes to out.
		if (w <= 0 || h <= 0)
			throw new Jbig2Exception("Empty bitmap");

		// Segments are numbered from 0 in the order they are written.
		int segment = 0;
		if (!forPdf) {
			// File header: an identifier, then a flags byte and the page count.
			out.write(new byte[] { (byte) 0x97, 'J', 'B', '2', 0x0D, 0x0A, 0x1A, 0x0A });
			out.write(0x01); // sequential organisation, page count known
			writeInt(out, 1);
		}

		// Page and region data are buffered first, so their length can go into the segment header
		// ahead of the data.
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		writeInt(page, w);
		writeInt(page, h);
		// Resolution is stored in pixels per metre.
		writeInt(page, (int) Math.round(xres / 0.0254));
		writeInt(page, (int) Math.round(yres / 0.0254));
		page.write(0); // flags: lossless, default pixel 0, OR combination
		page.write(0); // no striping
		page.write(0);
		writeSegment(out, segment++, PAGE_INFORMATION, page.toByteArray());

		ByteArrayOutputStream region = new ByteArrayOutputStream();
		writeInt(region, w);
		writeInt(region, h);
		// The region sits at x 0, y 0 and covers the whole page.
		writeInt(region, 0);
		writeInt(region, 0);
		region.write(0); // external combination operator OR
		// Bit 3 (0x08) turns on typical prediction. The MMR bit and the template bits stay 0.
		region.write(typicalPrediction ? 0x08 : 0x00); // arithmetic coding, template 0
		// write keeps only the low 8 bits, so the negative offsets are stored as signed bytes (-1
		// as 0xFF).
		for (int at : AT)
			region.write(at);
		region.write(encodeGeneric(bitmap, typicalPrediction));
		writeSegment(out, segment++, IMMEDIATE_LOSSLESS_GENERIC_REGION, region.toByteArray());

		if (!forPdf) {
			writeSegment(out, segment++, END_OF_PAGE, new byte[0]);
			writeSegment(out, segment++, END_OF_FILE, new byte[0]);
		}
	}

	private static byte[] encodeGeneric(Jbig2Bitmap bm, boolean typicalPrediction) {
		// 1 << 16 contexts cover every 16-bit context value built below, including TPGDON_CONTEXT.
		MqEncoder mq = new MqEncoder(1 << 16);
		int w = bm.getWidth();
		int h = bm.getHeight();
		boolean ltp = false;
		for (int y = 0; y < h; y++) {
			if (typicalPrediction) {
				boolean same = bm.sameAsRowAbove(y);
				// The coded bit is the change of the row-equality state, not the state itself: a
				// run of equal rows codes 1 and then 0s.
				mq.encode(TPGDON_CONTEXT, same != ltp ? 1 : 0);
				ltp = same;
				if (same)
					continue;
			}
			for (int x = 0; x < w; x++) {
				// Bits 0 to 3 are the pixels to the left, 5 to 9 the row above and 12 to 14 two
				// rows above. Bits 4, 10, 11 and 15 are the adaptive pixels from AT.
				int cx = bm.getPixel(x - 1, y)
						| bm.getPixel(x - 2, y) << 1
						| bm.getPixel(x - 3, y) << 2
						| bm.getPixel(x - 4, y) << 3
						| bm.getPixel(x + AT[0], y + AT[1]) << 4
						| bm.getPixel(x + 2, y - 1) << 5
						| bm.getPixel(x + 1, y - 1) << 6
						| bm.getPixel(x, y - 1) << 7
						| bm.getPixel(x - 1, y - 1) << 8
						| bm.getPixel(x - 2, y - 1) << 9
						| bm.getPixel(x + AT[2], y + AT[3]) << 10
						| bm.getPixel(x + AT[4], y + AT[5]) << 11
						| bm.getPixel(x + 1, y - 2) << 12
						| bm.getPixel(x, y - 2) << 13
						| bm.getPixel(x - 1, y - 2) << 14
						| bm.getPixel(x + AT[6], y + AT[7]) << 15;
				mq.encode(cx, bm.getPixel(x, y));
			}
		}
		return mq.finish();
	}

	/** A segment header (no referred-to segments, page 1 for page segments) and its data. */
	private static void writeSegment(OutputStream out, int number, int type, byte[] data) throws IOException {
		writeInt(out, number);
		// Only the low 6 bits carry the type. Bit 6 stays 0, which keeps the page association
		// field at one byte.
		out.write(type & 0x3F);
		out.write(0); // no referred-to segments
		// Page association: the end-of-file segment belongs to no page, every other segment to
		// page 1.
		out.write(type == END_OF_FILE ? 0 : 1);
		writeInt(out, data.length);
		out.write(data);
	}

	private static void writeInt(OutputStream out, int v) throws IOException {
		// Big-endian. write keeps only the low 8 bits of each shifted value.
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
