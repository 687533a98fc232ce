package com.solvalio.jb.graphics;

import com.solvalio.pdf.image.ImageBase;
import com.solvalio.rb.colorspace.ColorConverter;

/**
 * An image placed on a page: the image and the size it is drawn at on the page, in points. The
 * resolution follows from both (pixels per inch of the placed image).
 */
public class ImageInfo {
	/** The placed image. */
	public final ImageBase image;

	/** The color space of the image. */
	public final ColorConverter colorSpace;

	/** Width and height of the placed image on the page, in points. */
	private final float placedWidth;
	private final float placedHeight;

	public ImageInfo(ImageBase image, float placedWidth, float placedHeight) {
		this.image = image;
		this.colorSpace = image.getColorSpace();
		this.placedWidth = placedWidth;
		this.placedHeight = placedHeight;
	}

	public float getPlacedWidth() {
		return placedWidth;
	}

	public float getPlacedHeight() {
		return placedHeight;
	}

	/**
	 * @return the horizontal resolution of the placed image in pixels per inch (0 when it is placed
	 *         with no width)
	 */
	public float getDpiX() {
		// 72 points make an inch: 600 padded pixels placed 144 points wide give 600 * 72 / 144 =
		// 300 dpi.
		return placedWidth > 0 ? image.getPaddedWidth() * 72f / placedWidth : 0;
	}

	/**
	 * @return the vertical resolution of the placed image in pixels per inch (0 when it is placed
	 *         with no height)
	 */
	public float getDpiY() {
		// A zero or negative placed height gives 0 rather than a division by zero or a negative
		// resolution.
		return placedHeight > 0 ? image.getPaddedHeight() * 72f / placedHeight : 0;
	}
}
