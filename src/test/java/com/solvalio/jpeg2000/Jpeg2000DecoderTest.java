/*
 * Checks that Jpeg2000DecoderTest's decoder reads a small JPEG 2000 image correctly. It encodes a
 * solid green picture with the Image I/O "jpeg2000" writer, then reads it back twice: once through
 * the static size probe and once through a decoder instance that reports components and alpha and
 * returns pixel rows. It also checks that bad rows, alpha on an image without alpha, and bytes
 * that are not JPEG 2000 all raise CodecException.
 */
package com.solvalio.jpeg2000;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * JPX (JPEG 2000) images as the renderer reads them through Jpeg2000Decoder.
 */
public class Jpeg2000DecoderTest {

	@Test
	public void readsSizeComponentsAndRows() throws Exception {
		// Needs a JPEG 2000 image I/O plugin on the class path to make the test image.
		assumeTrue(ImageIO.getImageWritersByFormatName("jpeg2000").hasNext());
		// A solid 20×10 green image, so every decoded sample of any row should be green-dominant.
		BufferedImage img = new BufferedImage(20, 10, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.GREEN);
		g.fillRect(0, 0, 20, 10);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpeg2000", out);
		byte[] data = out.toByteArray();

		// readDimensions and the decoder are each given their own ByteArrayStream over the same
		// bytes, so neither read depends on the other's stream position.
		Dimension dim = Jpeg2000Decoder.readDimensions(new ByteArrayStream(data));
		assertEquals(new Dimension(20, 10), dim);

		Jpeg2000Decoder dec = new Jpeg2000Decoder(new ByteArrayStream(data), null);
		assertEquals(3, dec.getNumComponents());
		assertEquals(1, dec.getColorSpaceType());
		assertFalse(dec.hasAlpha());
		// Room for four pixels of three samples each; the assertion only looks at the first
		// pixel's red, green and blue values.
		int[] row = new int[3 * 4];
		dec.readRow(5, row, 0, 2, 5);
		assertTrue(row[1] > 200 && row[0] < 60 && row[2] < 60);
		// With no alpha channel, asking for alpha is expected to fail.
		assertThrows(CodecException.class, () -> dec.readAlpha(0, 0, 1, 1));
		// The image has rows 0 to 9, so row 10 is one past the end.
		assertThrows(CodecException.class, () -> dec.readRow(10, row, 0, 0, 1));
	}

	@Test
	public void dataThatIsNoJpeg2000IsRejected() {
		// Eight bytes that form no JPEG 2000 header are expected to make the constructor throw.
		assertThrows(CodecException.class, () -> new Jpeg2000Decoder(new ByteArrayStream(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 }), null));
	}
}
