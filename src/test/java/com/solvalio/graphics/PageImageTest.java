package com.solvalio.graphics;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * Page images as the PDF-to-JPEG and watermark samples make them: the page text is in the image.
 */
public class PageImageTest {

	@Test
	public void renderedImageShowsThePageText() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		PdfPage page = doc.addBlankPage(200, 100);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.black);
		g.setFont(new Font("SansSerif", Font.BOLD, 40));
		g.drawString("TEXT", 10, 60);
		g.dispose();

		BufferedImage image = page.getRenderedImage(72);
		int dark = 0;
		// only the area of the text, away from the evaluation watermark's thin lettering
		for (int y = 25; y < 60; y++) {
			for (int x = 10; x < 120; x++) {
				int rgb = image.getRGB(x, y);
				// A pixel counts as dark when its red, green and blue are each below 80 of 255.
				if (((rgb >> 16) & 0xFF) < 80 && ((rgb >> 8) & 0xFF) < 80 && (rgb & 0xFF) < 80) {
					dark++;
				}
			}
		}
		assertTrue(dark > 200, "dark pixels: " + dark);
	}
}
