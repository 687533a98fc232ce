package com.solvalio.pdf.io;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * Post-rendering filter that reduces a rendered page image to a lower colour depth. The quality is
 * the number of bits kept per colour component (1 to 7); -1 (or 8 and more) keeps the image as it
 * is.
 */
public class QualityFilter {
	private final int quality;

	public QualityFilter(int quality) {
		this.quality = quality;
	}

	/**
	 * Whether the filter changes the given image.
	 */
	public boolean appliesTo(BufferedImage image) {
		return image != null && quality >= 1 && quality < 8;
	}

	/**
	 * Whether a tint may still be applied after filtering: at one bit per component the reduced
	 * colours would be lost again by tinting.
	 */
	public boolean allowsTint(BufferedImage image) {
		return !appliesTo(image) || quality > 1;
	}

	/**
	 * Reduces each colour component of src to 2^quality levels; alpha is kept. The result goes into
	 * dest, or into a new image of the same kind when dest is null.
	 */
	public BufferedImage filter(BufferedImage src, BufferedImage dest) {
		if (dest == null) {
			dest = new BufferedImage(src.getColorModel(), src.getColorModel().createCompatibleWritableRaster(src.getWidth(), src.getHeight()),
					src.getColorModel().isAlphaPremultiplied(), null);
		}
		if (!appliesTo(src)) {
			dest.setData(src.getRaster());
			return dest;
		}
		WritableRaster in = src.getRaster();
		WritableRaster out = dest.getRaster();
		int bands = in.getNumBands();
		int colorBands = src.getColorModel().hasAlpha() ? bands - 1 : bands;
		int levels = (1 << quality) - 1;
		int width = src.getWidth();
		int[] row = new int[width * bands];
		for (int y = 0; y < src.getHeight(); y++) {
			in.getPixels(0, y, width, 1, row);
			for (int x = 0; x < width; x++) {
				for (int b = 0; b < colorBands; b++) {
					int i = x * bands + b;
					int max = (1 << in.getSampleModel().getSampleSize(b)) - 1;
					int step = Math.round((float) row[i] * levels / max);
					row[i] = Math.round((float) step * max / levels);
				}
			}
			out.setPixels(0, y, width, 1, row);
		}
		return dest;
	}
}
