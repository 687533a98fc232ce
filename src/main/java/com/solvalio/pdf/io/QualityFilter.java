package com.solvalio.pdf.io;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * Post-rendering separations filter. The value is the mask of the separations to show: bit i
 * stands for colorant i of the rendered image (C, M, Y, K, then the spot colours), as the output
 * preview sets it; -1 shows every separation and leaves the image as it is. A colorant that is
 * not shown gets no ink (0) in the result.
 */
public class QualityFilter {
	private final int quality;

	public QualityFilter(int quality) {
		this.quality = quality;
	}

	/**
	 * Whether the filter changes the given image: only a subtractive image (CMYK or more
	 * colorants) rendered with a mask has separations to hide.
	 */
	public boolean appliesTo(BufferedImage image) {
		if (image == null || quality == -1) {
			return false;
		}
		ColorSpace cs = image.getColorModel().getColorSpace();
		return cs.getType() == ColorSpace.TYPE_CMYK || cs.getNumComponents() > 4;
	}

	/**
	 * Whether a tint may still be applied after filtering: the tint belongs to the composite view,
	 * not to a view of single separations.
	 */
	public boolean allowsTint(BufferedImage image) {
		return !appliesTo(image);
	}

	/**
	 * Clears the colorants whose bit is not set in the mask; alpha is kept. The result goes into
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
		int colorBands = src.getColorModel().getNumColorComponents();
		int width = src.getWidth();
		int[] row = new int[width * bands];
		for (int y = 0; y < src.getHeight(); y++) {
			in.getPixels(0, y, width, 1, row);
			for (int x = 0; x < width; x++) {
				for (int b = 0; b < colorBands && b < 32; b++) {
					if ((quality & (1 << b)) == 0) {
						row[x * bands + b] = 0;
					}
				}
			}
			out.setPixels(0, y, width, 1, row);
		}
		return dest;
	}
}
