/*
 * Draws a black and white image, encodes it with the Java TIFF writer in each of three CCITT
 * codings, and pulls the coded strip out of the TIFF bytes. It then sets the CCITTFaxDecode
 * parameters that match that coding and checks every decoded bit against the original pixel.
 */
package com.solvalio.pdf.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * CCITTFaxDecode (used for scanned pages, for example after a TIFF to PDF conversion):
 * an image coded by the Java TIFF writer decodes back to the same pixels, black as 0
 * bits.
 */
class CcittFaxFilterTest {

	@ParameterizedTest
	@ValueSource(strings = { "CCITT T.6", "CCITT T.4", "CCITT RLE" })
	void decodesToTheOriginalPixels(String compression) throws Exception {
		int w = 200, h = 80;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.BLACK);
		g.drawString("Fax 123", 10, 30);
		// Text, a filled bar and an outline oval give short and long runs and rows that change
		// from line to line.
		g.fillRect(50, 40, 90, 20);
		g.drawOval(5, 45, 30, 30);
		g.dispose();

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
		writer.setOutput(ios);
		ImageWriteParam p = writer.getDefaultWriteParam();
		p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		// Explicit mode is needed for the writer to use the requested compression type.
		p.setCompressionType(compression);
		writer.write(null, new IIOImage(img, null, null), p);
		ios.close();

		// the coded strip and the T4Options of the TIFF file
		byte[] tiff = bos.toByteArray();
		// The first header byte tells 'I' for little-endian from 'M' for big-endian.
		ByteBuffer bb = ByteBuffer.wrap(tiff).order(tiff[0] == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		// The offset of the first IFD sits at byte 4, and the IFD starts with a two-byte entry
		// count.
		int ifd = bb.getInt(4);
		int n = bb.getShort(ifd) & 0xFFFF;
		int offset = 0, count = 0, t4Options = 0;
		for (int i = 0; i < n; i++) {
			// Each IFD entry is 12 bytes: tag, type, count, then the value field at byte 8.
			int e = ifd + 2 + i * 12;
			int tag = bb.getShort(e) & 0xFFFF;
			// Type 3 is SHORT, held in the first two bytes of the value field; any other type is
			// read as a four-byte value.
			int value = bb.getShort(e + 2) == 3 ? bb.getShort(e + 8) & 0xFFFF : bb.getInt(e + 8);
			// Tags 273, 279 and 292 are StripOffsets, StripByteCounts and T4Options.
			if (tag == 273) offset = value;
			if (tag == 279) count = value;
			if (tag == 292) t4Options = value;
		}
		byte[] data = Arrays.copyOfRange(tiff, offset, offset + count);

		PdfDictionary params = new PdfDictionary();
		// K is -1 for T.6 pure two-dimensional coding; for T.4, bit 0 of T4Options marks
		// two-dimensional coding, giving K 1, otherwise 0 for one-dimensional coding.
		int k = compression.equals("CCITT T.6") ? -1 : (t4Options & 1) != 0 ? 1 : 0;
		params.putEntry("K", new PdfNumber(k));
		params.putEntry("Columns", new PdfNumber(w));
		params.putEntry("Rows", new PdfNumber(h));
		// The RLE coding starts every row on a byte boundary.
		if (compression.equals("CCITT RLE"))
			params.putEntry("EncodedByteAlign", new PdfBoolean(true));

		byte[] out = CcittFaxFilter.decode(data, params, w, h);
		// Rows are padded to whole bytes: 200 columns give 25 bytes, so 25 by 80 rows is 2000
		// bytes.
		int rowBytes = (w + 7) / 8;
		assertEquals(rowBytes * h, out.length);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				boolean black = (img.getRGB(x, y) & 0xFFFFFF) == 0;
				// Bits run from the most significant bit, so x 9 is bit 6 of byte 1 in the row; a
				// 0 bit is black.
				boolean decodedBlack = ((out[y * rowBytes + (x >> 3)] >> (7 - (x & 7))) & 1) == 0;
				assertEquals(black, decodedBlack, "pixel " + x + "," + y);
			}
		}
	}
}
