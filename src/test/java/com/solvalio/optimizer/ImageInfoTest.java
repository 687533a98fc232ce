/*
 * Checks how ImageInfo sorts an image into color, gray or black-and-white from its color space
 * name, bits per component and image-mask flag. Each case is a stub that fixes every other
 * property. Indexed images fall into none of the three classes.
 */
package com.solvalio.optimizer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The color mode rules of ImageInfo, which the color mode selector and the optimizer's image
 * report use to sort images into color, gray and black-and-white.
 */
public class ImageInfoTest {

	/**
	 * Only the color space, the bit depth and the mask flag vary. The other properties are fixed
	 * at 10 x 10 pixels, 72 dpi, Flate and no alpha. isGray, isBw and isColor are not overridden,
	 * so ImageInfo's own rules are the ones tested.
	 */
	private static ImageInfo image(final String colorSpace, final int bitsPerComponent, final boolean mask) {
		return new ImageInfo() {
			public boolean isImageMask() { return mask; }
			public boolean isInterpolate() { return false; }
			public boolean isAlphaChannel() { return false; }
			public boolean hasSoftMask() { return false; }
			public String getColorSpaceName() { return colorSpace; }
			public String getFilterName() { return FILTER_FLATE_DECODE; }
			public int getWidth() { return 10; }
			public int getBitsPerComponent() { return bitsPerComponent; }
			public int getHeight() { return 10; }
			public float getHorizontalResolution() { return 72; }
			public float getVerticalResolution() { return 72; }
			public float getRotation() { return 0; }
			public float getScaleFactor() { return 1; }
		};
	}

	/**
	 * An 8-bit DeviceGray image counts only as gray. Gray, black-and-white and color are exclusive
	 * for these inputs.
	 */
	@Test
	public void multiBitGrayIsGrayOnly() {
		ImageInfo gray = image(ImageInfo.COLORSPACE_DEVICE_GRAY, 8, false);
		assertTrue(gray.isGray());
		assertFalse(gray.isBw());
		assertFalse(gray.isColor());

		// CalGray at 4 bits is gray too, so gray is not limited to DeviceGray or to 8 bits.
		assertTrue(image(ImageInfo.COLORSPACE_CAL_GRAY, 4, false).isGray());
	}

	/**
	 * One bit per component turns a gray image into black-and-white instead of gray.
	 */
	@Test
	public void oneBitGrayAndMasksAreBlackAndWhite() {
		ImageInfo bw = image(ImageInfo.COLORSPACE_DEVICE_GRAY, 1, false);
		assertTrue(bw.isBw());
		assertFalse(bw.isGray());
		assertFalse(bw.isColor());

		// An image mask with no color space name (null) still counts as black-and-white.
		ImageInfo mask = image(null, 1, true);
		assertTrue(mask.isBw());
		assertFalse(mask.isColor());
	}

	@Test
	public void rgbAndCmykAreColorButIndexedIsNot() {
		assertTrue(image(ImageInfo.COLORSPACE_DEVICE_RGB, 8, false).isColor());
		assertTrue(image(ImageInfo.COLORSPACE_DEVICE_CMYK, 8, false).isColor());
		// An 8-bit Indexed image is neither color, gray nor black-and-white.
		ImageInfo indexed = image(ImageInfo.COLORSPACE_INDEXED, 8, false);
		assertFalse(indexed.isColor());
		assertFalse(indexed.isGray());
		assertFalse(indexed.isBw());
	}
}
