/*
 * Encodes a BufferedImage with Jpeg2000Writer.write and reads the bytes back through ImageIO.
 * Quality 1.0 must reproduce every pixel, and quality 0.1 must give a smaller stream that still
 * decodes to the same width.
 */
package com.solvalio.pdf.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * JPX images as the optimizer writes them through Jpeg2000Writer.
 */
public class Jpeg2000WriterTest {

	private static BufferedImage testImage() {
		// TYPE_INT_RGB holds packed pixels, the kind the renderer hands over.
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		// White covers the top-left 20 x 20 pixels and red the bottom-right 20 x 10. The rest
		// stays black, so the image holds three flat colours.
		g.fillRect(0, 0, 20, 20);
		g.setColor(new Color(200, 10, 10));
		g.fillRect(20, 20, 20, 10);
		g.dispose();
		return img;
	}

	@Test
	public void qualityOneIsLossless() throws Exception {
		BufferedImage img = testImage();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Jpeg2000Writer.write(out, img, 40, 30, 1.0f);
		BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(40, back.getWidth());
		assertEquals(30, back.getHeight());
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 40; x++)
				assertEquals(img.getRGB(x, y), back.getRGB(x, y), "pixel " + x + "," + y);
	}

	@Test
	public void lowerQualityWritesFewerBytes() throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_3BYTE_BGR);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				img.setRGB(x, y, (x * 4) << 16 | (y * 4) << 8 | ((x ^ y) & 0xff));
		ByteArrayOutputStream lossless = new ByteArrayOutputStream();
		Jpeg2000Writer.write(lossless, img, 64, 64, 1.0f);
		ByteArrayOutputStream lossy = new ByteArrayOutputStream();
		Jpeg2000Writer.write(lossy, img, 64, 64, 0.1f);
		assertTrue(lossy.size() < lossless.size(), lossy.size() + " >= " + lossless.size());
		assertEquals(64, ImageIO.read(new ByteArrayInputStream(lossy.toByteArray())).getWidth());
	}
}
