package com.solvalio.pdf.blend;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

/**
 * This class remove the Alpha by adding a white background to all the images
 * 
 */
public class AlphaFlattener {
	/**
	 * RGB masks only; the alpha byte is left out, so the result is read as opaque.
	 */
	private static final int bandMasks[] = { 0xFF0000, 0xFF00, 0xFF };

	public static BufferedImage flattenAlpha(BufferedImage img) {

		// Assumes an int-packed ARGB image; any other buffer type throws ClassCastException. The
		// pixels are changed in place.
		DataBufferInt db = (DataBufferInt) img.getRaster().getDataBuffer();

		blendOnWhite(db.getData(), 0, img.getHeight(), img.getWidth());

		WritableRaster rgbRaster = Raster.createWritableRaster(new SinglePixelPackedSampleModel(db.getDataType(), img.getWidth(), img.getHeight(), bandMasks), db, null);

		return new BufferedImage(com.solvalio.rb.colorspace.ColorConverter.RGB_MODEL, rgbRaster, false, null);

	}

	/**
	 * Blend an image region over white background
	 * 
	 * @param data
	 *            - image data
	 * @param y0
	 *            - initial row
	 * @param y1
	 *            - end row
	 * @param w
	 *            - region width
	 */
	private static void blendOnWhite(int[] data, int y0, int y1, int w) {

		for (int j = y0; j < y1; j++) {
			int offs = j * w;
			for (int x = 0; x < w; x++) {
				int a = (data[offs + x] >> 24) & 0xFF;

				// Fully transparent pixels become plain white.
				if (a == 0)
					data[offs + x] = 0xFFFFFF;
				else if (a < 255) {
					int r = (data[offs + x] & 0xFF0000) >> 16;
					int g = (data[offs + x] & 0xFF00) >> 8;
					int b = data[offs + x] & 0xFF;
					// Per channel: 255 - a + c*a/255. For example a=128 and r=0 give 127, and the
					// result has alpha byte 0. Opaque pixels (a=255) are left as they are.
					data[offs + x] = (255 - a + ((r * a) / 255) << 16) + (255 - a + ((g * a) / 255) << 8) + (255 - a + ((b * a) / 255));
				}
			}
		}
	}
}
