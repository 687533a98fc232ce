package com.solvalio.rb.colorspace;

import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Do the YCC conversion.
 * 
 */
public class YccConverter {

	/**
	 * Do the conversion.
	 * 
	 * @param yccImage
	 *            The image to convert.
	 * @return The converted raster: inverted RGB channels followed by the
	 *         unchanged fourth channel.
	 */
	public static WritableRaster convertYccToRgb(Raster yccImage) {
		// 4 channel data
		int source[] = new int[4];
		// converted pixel; the fourth channel is copied unchanged
		int destination[] = new int[4];

		// A raster that is already writable is converted in place and returned, so the caller's
		// data is overwritten.
		WritableRaster i;
		if (yccImage instanceof WritableRaster) {
			i = (WritableRaster) yccImage;
		} else {
			i = yccImage.createCompatibleWritableRaster();
		}

		int w = yccImage.getWidth(), h = yccImage.getHeight();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				yccImage.getPixel(x, y, source);
				// The usual YCbCr-to-RGB coefficients are applied and the result is inverted with
				// 255 minus the value; each channel is clamped to 0-255 afterward.
				int r = (int) (255 - (source[0] + 1.402 * (source[2] - 128)));
				destination[0] = ((r < 0) ? 0 : ((r > 255) ? 255 : r));

				int g = (int) (255 - (source[0] - 0.34414 * (source[1] - 128) - 0.71414 * (source[2] - 128)));
				destination[1] = ((g < 0) ? 0 : ((g > 255) ? 255 : g));

				int b = (int) (255 - (source[0] + 1.772 * (source[1] - 128)));
				destination[2] = ((b < 0) ? 0 : ((b > 255) ? 255 : b));

				// The fourth channel is copied through unchanged.
				destination[3] = source[3];
				i.setPixel(x, y, destination);
			}
		}
		return i;
	}
}
