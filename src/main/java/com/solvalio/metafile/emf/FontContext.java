package com.solvalio.metafile.emf;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.imageio.ImageIO;

/**
 * Base of the metafile renderer: the selected font and text alignment, text iterators and the
 * decoding of the bitmaps (device independent bitmaps) that records carry.
 */
public abstract class FontContext extends MetafileBase {
	/** The font selected into the device context. */
	protected FontSpec fontSpec;
	/** Horizontal text alignment bits (0 left, 2 right, 6 center). */
	protected int horizontalAlign;
	/** Vertical text alignment bits (0 top, 8 bottom, 24 baseline). */
	protected int verticalAlign;

	public abstract RecordList getMetaFile();

	@Override
	public RecordList getRecords() {
		return getMetaFile();
	}

	/**
	 * Text in the font of fontSpec, underlined when the font asks for it.
	 */
	protected AttributedCharacterIterator createIterator(Graphics2D g2d, String text, FontSpec fontSpec) {
		AttributedString as = new AttributedString(text);
		// AttributedString refuses attributes on empty text, so empty text gets none.
		if (text.length() > 0) {
			// With no fontSpec, the current Graphics2D font is used.
			as.addAttribute(TextAttribute.FONT, fontSpec != null ? fontSpec.font : g2d.getFont());
			if (fontSpec != null && fontSpec.font != null && fontSpec.font.getAttributes().get(TextAttribute.UNDERLINE) != null) {
				as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			}
		}
		return as.getIterator();
	}

	/**
	 * As createIterator, with the run direction following the alignment: right aligned text runs
	 * from right to left.
	 */
	protected AttributedCharacterIterator createAlignedIterator(Graphics2D g2d, String text, FontSpec fontSpec, int horizontalAlign) {
		AttributedString as = new AttributedString(text);
		if (text.length() > 0) {
			as.addAttribute(TextAttribute.FONT, fontSpec != null ? fontSpec.font : g2d.getFont());
			// Only alignment 2 (right) runs right to left; left and centre run left to right.
			as.addAttribute(TextAttribute.RUN_DIRECTION, horizontalAlign == 0x02 ? TextAttribute.RUN_DIRECTION_RTL : TextAttribute.RUN_DIRECTION_LTR);
		}
		return as.getIterator();
	}

	/**
	 * Decodes a device independent bitmap (BITMAPINFO followed by the bits), or a complete image
	 * file (BMP, PNG, JPEG, GIF). Gives null when the data cannot be read.
	 */
	protected BufferedImage decodeImage(byte[] data) {
		if (data == null || data.length < 4) {
			return null;
		}
		try {
			// Complete image files are tried first; a bare DIB has no file header, so ImageIO
			// returns null and the DIB is then wrapped.
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
			if (image != null) {
				return image;
			}
			byte[] bmp = dibToBmp(data);
			return bmp == null ? null : ImageIO.read(new ByteArrayInputStream(bmp));
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * Width and height from the bitmap header of a device independent bitmap, or of an image
	 * file. Gives 0 x 0 when the data cannot be read.
	 */
	protected Dimension getImageSize(byte[] data) {
		if (data != null && data.length >= 12) {
			int headerSize = le32(data, 0);
			// A 12-byte header holds 16-bit width and height at offsets 4 and 6; headers of 40
			// bytes or more hold 32-bit values at 4 and 8.
			if (headerSize == 12) {
				return new Dimension(le16(data, 4), le16(data, 6));
			}
			if (headerSize >= 40 && data.length >= 12) {
				// A negative height marks a top-down bitmap, so abs gives the size either way.
				return new Dimension(Math.abs(le32(data, 4)), Math.abs(le32(data, 8)));
			}
		}
		// Other headers fall back to a full decode to learn the size.
		BufferedImage image = decodeImage(data);
		return image == null ? new Dimension(0, 0) : new Dimension(image.getWidth(), image.getHeight());
	}

	/**
	 * Puts a BITMAPFILEHEADER in front of a device independent bitmap, so that it can be read as
	 * a BMP file.
	 */
	private static byte[] dibToBmp(byte[] dib) {
		int headerSize = le32(dib, 0);
		int colorsOffset;
		int bitCount;
		int colorsUsed = 0;
		int entrySize;
		int compression = 0;
		if (headerSize == 12) {
			bitCount = le16(dib, 10);
			entrySize = 3;
		} else if (headerSize >= 40 && dib.length >= 40) {
			bitCount = le16(dib, 14);
			compression = le32(dib, 16);
			colorsUsed = le32(dib, 32);
			entrySize = 4;
		} else {
			return null;
		}
		colorsOffset = headerSize;
		// The colour count is colorsUsed when set, else 2^bitCount for 8 bits or fewer, else 0.
		// For example, 8 bits with colorsUsed 0 gives 256 entries.
		int colors = colorsUsed != 0 ? colorsUsed : (bitCount <= 8 ? 1 << bitCount : 0);
		// With a 40-byte header and compression 3, 12 bytes of masks sit before the colour table.
		int masks = (headerSize == 40 && compression == 3) ? 12 : 0;
		// The pixel data follows the 14-byte file header, the info header, the masks and the
		// colours. For example, 14 + 40 + 256*4 = 1078.
		int bitsOffset = 14 + colorsOffset + masks + colors * entrySize;
		// The file header adds 14 bytes in front of the DIB; bytes 6 to 9 stay zero.
		byte[] bmp = new byte[14 + dib.length];
		bmp[0] = 'B';
		bmp[1] = 'M';
		putLe32(bmp, 2, bmp.length);
		putLe32(bmp, 10, bitsOffset);
		System.arraycopy(dib, 0, bmp, 14, dib.length);
		return bmp;
	}

	private static int le16(byte[] b, int pos) {
		return (b[pos] & 0xff) | ((b[pos + 1] & 0xff) << 8);
	}

	private static int le32(byte[] b, int pos) {
		// The high half is shifted into the sign bit, so stored values of 2^31 and above come out
		// negative.
		return le16(b, pos) | (le16(b, pos + 2) << 16);
	}

	private static void putLe32(byte[] b, int pos, int v) {
		b[pos] = (byte) v;
		b[pos + 1] = (byte) (v >> 8);
		b[pos + 2] = (byte) (v >> 16);
		b[pos + 3] = (byte) (v >> 24);
	}
}
