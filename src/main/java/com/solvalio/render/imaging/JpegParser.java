/*
 * Scans JPEG marker segments to pull out header facts without decoding pixels. readJpegInfo walks
 * segments from SOI to the first SOS or EOI, filling a JpegInfo with frame size, precision,
 * component count, resolution from JFIF or Exif data, and the Adobe transform. readAdobeTransform
 * does a narrower walk for that flag alone. copyJpegHeaders copies the headers, plus the first
 * scan through EOI, into a new byte array. Each public entry point first requires the bytes FF D8
 * FF, and all of them share nextMarker and readSegmentLength to move between segments.
 */
package com.solvalio.render.imaging;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class JpegParser {
		
	public static final int SOF0  = 0xc0;
	public static final int SOF1  = 0xc1;
	public static final int SOF2  = 0xc2;
	public static final int SOF3  = 0xc3;
	public static final int DHT   = 0xc4;
	public static final int SOF5  = 0xc5;
	public static final int SOF6  = 0xc6;
	public static final int SOF7  = 0xc7;	
	public static final int JPG   = 0xc8;
	public static final int SOF9  = 0xc9;
	public static final int SOF10 = 0xca;
	public static final int SOF11 = 0xcb;
	public static final int DAC   = 0xcc;
	public static final int SOF13 = 0xcd;
	public static final int SOF14 = 0xce;
	public static final int SOF15 = 0xcf;
	public static final int RST0  = 0xd0;
	public static final int RST1  = 0xd1;
	public static final int RST2  = 0xd2;
	public static final int RST3  = 0xd3;
	public static final int RST4  = 0xd4;
	public static final int RST5  = 0xd5;
	public static final int RST6  = 0xd6;
	public static final int RST7  = 0xd7;
	public static final int SOI   = 0xd8;
	public static final int EOI   = 0xd9;
	public static final int SOS   = 0xda;
	public static final int DQT   = 0xdb;
	public static final int DNL   = 0xdc;
	public static final int DRI   = 0xdd;
	public static final int DHP   = 0xde;
	public static final int EXP   = 0xdf;
	public static final int APP0  = 0xe0;
	public static final int APP1  = 0xe1;
	public static final int APP2  = 0xe2;
	public static final int APP3  = 0xe3;
	public static final int APP4  = 0xe4;
	public static final int APP5  = 0xe5;
	public static final int APP6  = 0xe6;
	public static final int APP7  = 0xe7;
	public static final int APP8  = 0xe8;
	public static final int APP9  = 0xe9;
	public static final int APP10 = 0xea;
	public static final int APP11 = 0xeb;
	public static final int APP12 = 0xec;
	public static final int APP13 = 0xed;
	public static final int APP14 = 0xee;
	public static final int APP15 = 0xef;
	public static final int COM   = 0xfe;
	
	private static final int DEFAULT_COMPONENTS = 3;
	private static final int ADOBE_ID_LENGTH = 5;
	private static final int DEFAULT_PRECISION = 8;
	private static final int EXIF_DATA_OFFSET = 10;

	/**
	 * Fields keep these defaults when no matching segment is seen: 8 bits, 3 components, size 0 ×
	 * 0 and 72 dpi in each direction.
	 */
	public static class JpegInfo {
		public boolean hasAdobeMarker = false;
		public int adobeTransform = -1;
		public int bitsPerSample = DEFAULT_PRECISION;
		public int componentCount = DEFAULT_COMPONENTS;
		public int width = 0, height = 0;
		public double xDpi = 72, yDpi = 72;
	}
	
	public static JpegInfo readJpegInfo(InputStream str) throws IOException,
			PDFException {
		
		// After these three checks the next byte read is the first marker code, because its
		// leading 0xff has already been consumed.
		if (str.read() != 0xff) throw new PDFException("Invalid JPEG Image");
		if (str.read() != SOI) throw new PDFException("Invalid JPEG Image");
		if (str.read() != 0xff) throw new PDFException("Invalid JPEG Image");
		
		JpegInfo info = new JpegInfo();
		
		int marker = str.read();
		// The loop stops at SOS or EOI, so no entropy-coded data is read; -1 marks both end of
		// stream and the loop exit.
		while (marker != -1) {
			
			switch (marker) {
			case EOI:
				marker = -1;
				continue;
			case SOS:
				marker = -1;
				continue;

			// Only these two frame kinds set size and precision; other SOF markers fall to the
			// skip branches and leave the defaults.
			case SOF0:
			case SOF2:
				readFrameHeader(str, info);
				break;

			case 0:
			case SOF1:
			case DHT:
			case RST0:
			case RST1:
			case RST2:
			case RST3:
			case RST4:
			case RST5:
			case RST6:
			case RST7:
			case DQT:
			case DRI:
			case APP2:
			case COM:
				// A segment's length counts its own two bytes, hence the subtraction.
				str.skip(readSegmentLength(str) - 2);
				break;
			case APP1:
				readExifSegment(str, info);
				break;
			case APP0:
				readJfifSegment(str, info);
				break;
			case APP14:
				int length = readSegmentLength(str) - 2;
				byte[] adobeString = new byte[ADOBE_ID_LENGTH];
				str.read(adobeString);
				length -= ADOBE_ID_LENGTH;
				
				if (adobeString[0] == 'A' && adobeString[1] == 'd'
						&& adobeString[2] == 'o' && adobeString[3] == 'b'
						&& adobeString[4] == 'e') {
					// After "Adobe" come three two-byte fields, and the byte after them is the
					// color transform; length is tracked so the rest of the segment is skipped
					// even when the identifier does not match.
					str.skip(6);
					length -= 6;
					
					info.hasAdobeMarker = true;
					info.adobeTransform = str.read();
					length--;
				}
				
				str.skip(length);
				
				break;
			default:
				str.skip(readSegmentLength(str) - 2);
				break;
			}
			
			marker = nextMarker(str);
		}
		
		return info;
	}

	private static void readJfifSegment(InputStream str, JpegInfo info) throws IOException {
		int length = readSegmentLength(str) - 2;
		// Five bytes are read, the size of "JFIF" plus its terminator, but only the first two are
		// tested.
		byte[] jfifString = new byte[ADOBE_ID_LENGTH];
		str.read(jfifString);
		length -= ADOBE_ID_LENGTH;
		
		if (jfifString[0] == 'J' && jfifString[1] == 'F') {
			// Skips the two-byte JFIF version ahead of the units byte.
			str.skip(2);
			length -= 2;
			
			int units = str.read();
			--length;
			if (units == 1 || units == 2) {
				// readSegmentLength is reused here as a big-endian 16-bit reader for the two
				// densities.
				info.xDpi = readSegmentLength(str);
				info.yDpi = readSegmentLength(str);
				length -= 4;
				
				// Unit 2 means dots per centimeter, converted to dots per inch: 118 × 2.54 =
				// 299.72.
				if (units == 2) {
					info.xDpi *= 2.54;
					info.yDpi *= 2.54;
				}
			}
		}
		
		str.skip(length);
	}

	private static void readFrameHeader(InputStream str, JpegInfo info) throws IOException {
		// The frame header holds precision, height, width and component count; the per-component
		// entries after them are skipped.
		int length = readSegmentLength(str)- 2;
		info.bitsPerSample = str.read();
		length -= 1;
		
		info.height = readSegmentLength(str);
		info.width  = readSegmentLength(str);
		length -= 4;
		
		info.componentCount = str.read();
		length -= 1;
		
		str.skip(length);
	}

	private static void readExifSegment(InputStream str, JpegInfo info) throws IOException {
		int length = readSegmentLength(str) - 2;
		// Segments shorter than 14 bytes cannot hold the TIFF identifier and IFD offset, so they
		// are skipped unparsed.
		if (length < EXIF_DATA_OFFSET + 4) {
			if (length > 0)
				str.skip(length);
			return;
		}
		
		byte[] jfifString = new byte[length];
		// The whole segment is buffered so TIFF offsets can be resolved as positions in the array.
		FileUtils.readFully(str, jfifString);
		
		if (jfifString[0] == 'E' && jfifString[1] == 'x' && jfifString[2] == 'i' && jfifString[3] == 'f') {
			ByteOrder order = ByteOrder.LITTLE_ENDIAN;
			// The TIFF header starts at index 6; only "MM" selects big-endian, and anything else
			// is read little-endian.
			if (jfifString[6] == 'M' && jfifString[7] == 'M')
				order = ByteOrder.BIG_ENDIAN;
			
			ByteBuffer wrap = ByteBuffer.wrap(jfifString);
			// Index 8 holds the 16-bit TIFF identifier, read in the detected byte order.
			wrap.position(EXIF_DATA_OFFSET - 2);
			wrap.order(order);
			
			int tiffId = wrap.getShort();
			if (tiffId == 0x2a || tiffId == 0x4f52 || tiffId == 0x0055) {
				int firstIfd = wrap.getInt();
				// For an offset of 8, reading the identifier and offset leaves the buffer at index
				// 14, which is 6 + 8, and out-of-range offsets fall back to that; any other value
				// is used as a buffer position as read.
				if (firstIfd < 0 || firstIfd >= wrap.limit())
					firstIfd = EXIF_DATA_OFFSET - 2;
				
				if (firstIfd != EXIF_DATA_OFFSET - 2)
					wrap.position(firstIfd);
				
				readTiffIfd(wrap, info);
			}
		}
	}

	private static void readTiffIfd(ByteBuffer wrap, JpegInfo info) throws IOException {
		if (wrap.remaining() < 2)
			return;
		// Each entry is 12 bytes: tag, type, count and a 4-byte value or offset.
		short tagCount = wrap.getShort();
		int resolutionUnit = 2;
		for (int i = 0; i < tagCount; i++) {
			if (wrap.remaining() < 2 + 2 + 4 + 4)
				break;
			int pos = wrap.position();
			short tagId = wrap.getShort();
			
			switch (tagId) {
			// These are the X and Y resolution tags; their rational value is stored out of line at
			// the entry's offset.
			case 0x011a:
			case 0x011b:
				short type = wrap.getShort();
				if (type == 5 || type == 10) {
					wrap.getInt();
					// Offsets count from the TIFF header, so adding 6 turns them into buffer
					// indices; the bound keeps the 8-byte rational readable.
					int valueOffset = wrap.getInt() + 6;
					if (valueOffset < 0 || valueOffset > wrap.limit() - 8)
						break;
					wrap.position(valueOffset);
					
					if(tagId == 0x011a) {
						info.xDpi = readRational(wrap, type);
					} else {
						info.yDpi = readRational(wrap, type);
					}
				}
				break;
			case 0x0128:
				type = wrap.getShort();
				// The resolution unit is read only when stored inline as a 16-bit value.
				if (type == 8 || type == 3) {
					wrap.getInt();
					resolutionUnit = (wrap.getShort() & 0xFFFF);
				}
			}
			
			// Jumping to the next 12-byte entry undoes any move made to read an out-of-line value,
			// so the walk stays aligned.
			wrap.position(pos + 2 + 2 + 4 + 4);
		}
		
		// Unit 3 means centimeters, e.g. 100 per cm becomes 254 dpi; the default unit 2 leaves the
		// values alone.
		if (resolutionUnit == 3) {
			info.xDpi *= 2.54;
			info.yDpi *= 2.54;
		}
	}
	
	private static double readRational(ByteBuffer wrap, int type) {
		if (type == 5) {
			// Divides numerator by denominator in double arithmetic, e.g. 300 and 1 give 300.0; a
			// zero denominator yields infinity or NaN instead of an exception.
			return (wrap.getInt() & ~0L) / (double) (wrap.getInt() & ~0);
		} else {
			return wrap.getInt() / (double) wrap.getInt();
		}
	}

	/**
	 * Returns the transform byte of the first Adobe APP14 segment, or -1 when EOI or end of stream
	 * comes first.
	 */
	public static int readAdobeTransform(InputStream str)
			throws PDFException, IOException {

		if (str.read() != 0xff) throw new PDFException("Invalid JPEG Image");
		if (str.read() != SOI) throw new PDFException("Invalid JPEG Image");
		if (str.read() != 0xff) throw new PDFException("Invalid JPEG Image");
		
		int marker = str.read();

		while (marker != -1) {
			switch (marker) {
			case RST0:
			case RST1:
			case RST2:
			case RST3:
			case RST4:
			case RST5:
			case RST6:
			case RST7:
				str.skip(readSegmentLength(str) - 2);
				break;
			case SOI:
			case SOF0:
			case SOF1:
			case SOF2:
			case DQT:
			case SOS:
			case DHT:
			case DRI:
			case APP0:
			case APP2:
			case COM:
				str.skip(readSegmentLength(str) - 2);
				break;
			case 0:
				str.skip((readSegmentLength(str) - 2));
				break;
			case EOI:
				return -1;

			case APP14:
				// The length is read but not tracked; for a non-Adobe APP14 segment the remaining
				// bytes are left to nextMarker's byte scan.
				readSegmentLength(str);
				byte[] adobeString = new byte[ADOBE_ID_LENGTH];
				str.read(adobeString);

				if (adobeString[0] == 'A' && adobeString[1] == 'd'
						&& adobeString[2] == 'o' && adobeString[3] == 'b'
						&& adobeString[4] == 'e') {
					str.skip(6);
					return str.read();
				}
				break;

			default:
				str.skip((readSegmentLength(str) - 2));
			}

			marker = nextMarker(str);
		}

		return -1;
	}

	/**
	 * Skips ahead to the next 0xff, then past any run of 0xff fill bytes, returning the marker
	 * code or -1 at end of stream.
	 */
	private static int nextMarker(InputStream str) throws IOException {
		int val = str.read();
		while (val != -1 && val != 0xff)
			val = str.read();
		while (val == 0xff) {
			val = str.read();
		}
		return val;
	}

	private static int readSegmentLength(InputStream str) throws IOException {
		// Big-endian 16-bit value; reads that hit end of stream return -1 and make the result
		// negative.
		return (str.read() << 8) + str.read();
	}

	/**
	 * Returns the bytes from SOI through the first SOS segment and its scan data up to EOI; if EOI
	 * or end of stream comes first, it returns what was copied so far.
	 */
	public static byte[] copyJpegHeaders(InputStream str) throws PDFException, IOException {
		if (str.read() != 0xff) throw new PDFException("Invalid JPEG Image");
		if (str.read() != SOI) throw new PDFException("Invalid JPEG Image");
		if (str.read() != 0xff) throw new PDFException("Invalid JPEG Image");
		
		byte[] buf = new byte[1024];
		ByteArrayOutputStream ostr = new ByteArrayOutputStream();
		
		ostr.write(0xff);
		ostr.write(SOI);
		ostr.write(0xff);
		
		// Copy all segments until start of scan
		int marker = str.read();
		while (marker != -1)
			switch (marker) {
			case EOI:
				ostr.write(EOI);
				return ostr.toByteArray();
			case SOS:
				copySegment(marker, str, ostr, buf);
				copyScanData(str, ostr);

				return ostr.toByteArray();
			default:
				copySegment(marker, str, ostr, buf);
				// After a segment, the bytes up to the next 0xff are copied too, and repeated 0xff
				// fill bytes are kept; the marker code itself is written by copySegment on the
				// next pass.
				marker = str.read();
				ostr.write(marker);
				
				while (marker != -1 && marker != 0xff) {
					marker = str.read();
					ostr.write(marker);
				}
				while (marker == 0xff) {
					marker = str.read();
					if (marker == 0xff)
						ostr.write(marker);
				}
				break;
			}

		return ostr.toByteArray();
	}

	private static void copySegment(int marker, InputStream str, OutputStream istr, byte[] buf) throws IOException {
		// Writes the marker code and both length bytes, then copies the length − 2 payload bytes
		// through buf; a short stream ends the copy early.
		istr.write(marker);
		marker = str.read();
		istr.write(marker);
		
		int length = marker << 8;
		marker = str.read();
		
		istr.write(marker);
		
		length += marker - 2;
		
		int numRead = 0;
		while (numRead < length) {
			marker = str.read(buf, 0, Math.min(buf.length, length - numRead));
			if (marker == -1)
				break;
			
			istr.write(buf, 0, marker);
			numRead += marker;
		}
	}
	
	private static void copyScanData(InputStream str, OutputStream ostr) throws IOException {

		// Read until EOI
		while (true) {
			// Scan data is copied byte for byte; an 0xff followed by anything other than EOI, such
			// as a stuffed zero or a restart marker, keeps the copy going.
			int marker = str.read();
			ostr.write(marker);
			while (marker != -1 && marker != 0xff) {
				marker = str.read();
				ostr.write(marker);
			}
			
			if (marker == 0xff) { 
				marker = str.read();
				ostr.write(marker);
				if (marker == EOI)
					break;
			} else if (marker == -1) {
				// Reaching end of stream before EOI is treated as an error.
				throw new EOFException();
			}
		}
	}
}
