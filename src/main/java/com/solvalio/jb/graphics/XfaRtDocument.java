package com.solvalio.jb.graphics;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;

/**
 * Black and white filter that dithers (Floyd-Steinberg error diffusion) instead of cutting at a
 * threshold. Like ImageInverter, the result is a 1-bit image whose bit 1 is black and bit 0 white.
 */
public class XfaRtDocument extends ImageFilter {

	@Override
	public BufferedImage filter(BufferedImage src) {
		int width = src.getWidth();
		int height = src.getHeight();

		// luminance of every pixel, 0 (black) to 255 (white)
		float[] lum = new float[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int rgb = src.getRGB(x, y);
				int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
				// The weights add up to 1, so white gives 255 and black 0.
				lum[y * width + x] = 0.299f * r + 0.587f * g + 0.114f * b;
			}
		}

		// Index 0 is white and index 1 black, so a set bit is black.
		byte[] palette = { (byte) 0xFF, (byte) 0x00 };
		IndexColorModel icm = new IndexColorModel(1, 2, palette, palette, palette);
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY, icm);
		WritableRaster raster = result.getRaster();

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * width + x;
				float old = lum[i];
				boolean white = old >= 128;
				raster.setSample(x, y, 0, white ? 0 : 1);
				// The error is what the choice lost. Luminance 200 set to white leaves -55, spread
				// 7/16 right, 3/16 down-left, 5/16 down and 1/16 down-right. All of these are
				// pixels not yet visited.
				float err = old - (white ? 255 : 0);
				// Shares that would fall outside the image are dropped.
				if (x + 1 < width)
					lum[i + 1] += err * 7 / 16;
				if (y + 1 < height) {
					if (x > 0)
						lum[i + width - 1] += err * 3 / 16;
					lum[i + width] += err * 5 / 16;
					if (x + 1 < width)
						lum[i + width + 1] += err * 1 / 16;
				}
			}
		}
		return result;
	}
}
