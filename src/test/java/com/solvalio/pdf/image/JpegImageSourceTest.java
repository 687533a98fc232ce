/*
 * Builds small JPEGs with ImageIO and reads them through JpegImageSource. The static decodeImage
 * must give the right size and colours, and a source with bounds set must return only that
 * rectangle as interleaved component values. A gray JPEG must report one component, and bytes that
 * are no JPEG must raise JpegException. One test reads raw gray samples through GrayImageSource
 * with the same setBounds and readRows pattern.
 */
package com.solvalio.pdf.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.image2.StreamImageSource;
import com.solvalio.pdf.jpeg.JpegException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * JPEG (DCTDecode) images decoded through JpegImageSource, as page rendering and the image
 * conversions use it.
 */
public class JpegImageSourceTest {

	/** A 32 x 16 image: left half red, right half blue. */
	private static byte[] twoColourJpeg(int type) throws Exception {
		BufferedImage img = new BufferedImage(32, 16, type);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 16, 16);
		g.setColor(Color.BLUE);
		g.fillRect(16, 0, 16, 16);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ImageIO.write returns false when no writer fits the image type, so this assert keeps
		// that case from yielding an empty array.
		assertTrue(ImageIO.write(img, "jpeg", out));
		return out.toByteArray();
	}

	private static void assertClose(int expected, int actual) {
		// JPEG compression shifts flat colours slightly and blurs the red-blue edge, so samples
		// are compared within 24 rather than exactly.
		assertTrue(Math.abs(expected - actual) <= 24, "expected about " + expected + " but was " + actual);
	}

	@Test
	public void decodeImageGivesTheColours() throws Exception {
		BufferedImage decoded = JpegImageSource.decodeImage(new ByteArrayInputStream(twoColourJpeg(BufferedImage.TYPE_INT_RGB)));
		assertEquals(32, decoded.getWidth());
		assertEquals(16, decoded.getHeight());
		// Columns 4 and 28 lie well inside each half, away from the edge at column 16.
		Color left = new Color(decoded.getRGB(4, 8));
		Color right = new Color(decoded.getRGB(28, 8));
		assertClose(255, left.getRed());
		assertClose(0, left.getBlue());
		assertClose(0, right.getRed());
		assertClose(255, right.getBlue());
	}

	@Test
	public void rowsAreReadInsideTheBounds() throws Exception {
		JpegImageSource src = new JpegImageSource(new ByteArrayInputStream(twoColourJpeg(BufferedImage.TYPE_INT_RGB)));
		assertEquals(3, src.getNumComponents());
		// Columns 12..19 of rows 4..5: four red pixels, then four blue ones.
		src.setBounds(new Rectangle(12, 4, 8, 2));
		// Room for 8 pixels of 3 components over 2 rows, 48 ints, filled row after row and pixel
		// after pixel.
		int[] rows = new int[8 * 3 * 2];
		assertEquals(2, src.readRows(rows, 0, 2));
		assertClose(255, rows[0]);
		assertClose(0, rows[2]);
		// Index 7 * 3 is the red value of the eighth pixel, column 19, which lies in the blue
		// half.
		assertClose(0, rows[7 * 3]);
		assertClose(255, rows[7 * 3 + 2]);
		src.close();
	}

	@Test
	public void grayRowsReadInBulkAreCroppedToTheBounds() throws Exception {
		// A 4 x 3 gray image; columns 1..2 of rows 1..2.
		byte[] samples = { 0, 1, 2, 3, 10, 11, 12, 13, 20, 21, 22, 23 };
		// 8 bits per sample, 4 wide, 3 high, with samples stored row by row.
		GrayImageSource src = new GrayImageSource(StreamImageSource.createFromBytes(samples, 8, 4, 3), GrayImageSource.identityMap);
		src.setBounds(new Rectangle(1, 1, 2, 2));
		int[] rows = new int[2 * 2];
		assertEquals(2, src.readRows(rows, 0, 2));
		// Row 1 starts at index 4, so columns 1 and 2 give 11 and 12. Row 2 starts at index 8,
		// giving 21 and 22.
		assertArrayEquals(new int[] { 11, 12, 21, 22 }, rows);
	}

	@Test
	public void grayJpegHasOneComponent() throws Exception {
		JpegImageSource src = new JpegImageSource(new ByteArrayInputStream(twoColourJpeg(BufferedImage.TYPE_BYTE_GRAY)));
		assertEquals(1, src.getNumComponents());
		assertEquals(32, src.getWidth());
	}

	@Test
	public void dataThatIsNoJpegIsRejected() {
		assertThrows(JpegException.class, () -> new JpegImageSource(new ByteArrayInputStream(new byte[] { 1, 2, 3, 4, 5 })));
	}
}
