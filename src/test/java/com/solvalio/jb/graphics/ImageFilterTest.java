package com.solvalio.jb.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The black and white filters for CCITT TIFF output: both give 1-bit images whose bit 1 is black,
 * keep pure black and white, and only the dithering one spreads mid gray over black and white.
 */
public class ImageFilterTest {

	/**
	 * Row 0 has four black pixels, then four white; row 1 is all mid gray 0x808080.
	 */
	private static BufferedImage sample() {
		BufferedImage img = new BufferedImage(8, 2, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++) {
			img.setRGB(x, 0, x < 4 ? 0x000000 : 0xFFFFFF);
			img.setRGB(x, 1, 0x808080);
		}
		return img;
	}

	private static boolean isBlack(BufferedImage img, int x, int y) {
		// The mask drops the alpha byte that getRGB returns in the top bits.
		return (img.getRGB(x, y) & 0xFFFFFF) == 0;
	}

	@Test
	public void thresholdFilterKeepsBlackAndWhiteWithBitOneBlack() {
		BufferedImage result = ImageFilter.create(0).filter(sample());
		assertEquals(BufferedImage.TYPE_BYTE_BINARY, result.getType());
		for (int x = 0; x < 8; x++) {
			assertEquals(x < 4, isBlack(result, x, 0), "pixel " + x);
			// Band 0 holds the raw bit, so this checks that bit 1 means black and not only that
			// the pixel looks black.
			assertEquals(x < 4 ? 1 : 0, result.getRaster().getSample(x, 0, 0), "bit of pixel " + x);
		}
	}

	@Test
	public void ditherFilterSpreadsMidGray() {
		BufferedImage result = ImageFilter.create(1).filter(sample());
		assertEquals(BufferedImage.TYPE_BYTE_BINARY, result.getType());
		int black = 0;
		for (int x = 0; x < 8; x++) {
			assertEquals(x < 4, isBlack(result, x, 0), "pixel " + x);
			if (isBlack(result, x, 1))
				black++;
		}
		// Excluding 0 and 8 separates dithering from thresholding, which would turn the whole gray
		// row one colour.
		assertTrue(black > 0 && black < 8, "mid gray gives both black and white pixels, black: " + black);
	}
}
