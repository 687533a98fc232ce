package com.solvalio.optimizer;

/** 
 * The image information describes the image that is currently being processed.
 */
public interface ImageInfo {
	/**
	 * PDF filter names without the leading slash; compare getFilterName() results with equals, not
	 * ==.
	 */
	public static final String FILTER_ASCII85_DECODE ="ASCII85Decode";
	public static final String FILTER_ASCII_HEX_DECODE ="ASCIIHexDecode";
	public static final String FILTER_CCITT_FAX_DECODE ="CCITTFaxDecode";
	/**
	 * Crypt is an encryption filter in PDF rather than an image encoding.
	 */
	public static final String FILTER_CRYPT ="Crypt";
	public static final String FILTER_DCT_DECODE ="DCTDecode";
	public static final String FILTER_FLATE_DECODE ="FlateDecode";
	public static final String FILTER_JBIG2_DECODE ="JBIG2Decode";
	public static final String FILTER_JPX_DECODE ="JPXDecode";
	public static final String FILTER_LZW_DECODE ="LZWDecode";
	public static final String FILTER_RUN_LENGTH_DECODE ="RunLengthDecode";
	
	/**
	 * PDF color space family names, for comparing with getColorSpaceName().
	 */
	public static final String COLORSPACE_CAL_GRAY = "CalGray";
	public static final String COLORSPACE_CAL_RGB = "CalRGB";
	public static final String COLORSPACE_DEVICE_CMYK = "DeviceCMYK";
	public static final String COLORSPACE_DEVICE_GRAY = "DeviceGray";
	public static final String COLORSPACE_DEVICE_RGB = "DeviceRGB";
	public static final String COLORSPACE_ICC_BASED = "ICCBased";
	/**
	 * Indexed, Separation and DeviceN map their values onto another color space.
	 */
	public static final String COLORSPACE_INDEXED = "Indexed";
	public static final String COLORSPACE_LAB = "Lab";
	public static final String COLORSPACE_PATTERN = "Pattern";
	public static final String COLORSPACE_SEPARATION = "Separation";
	public static final String COLORSPACE_DEVICE_N = "DeviceN";
	

	/**
	 * Returns true if this image is an image mask.
	 */
	public boolean isImageMask();
	
	/**
	 * When set, indicates that the image should be interpolated when magnified.
	 */
	public boolean isInterpolate();
	
	/**
	 * Returns true if there is currently an alpha channel in this image.
	 */
	public boolean isAlphaChannel();
	
	/** Returns true if there is a soft mask (SMask) attached to this image.
	 */
	public boolean hasSoftMask();

	/**
	 * Gets the color space name for this image, such as DeviceGray,
	 * DeviceRGB, Indexed, etc.
	 */
	public String getColorSpaceName();

	/**
	 * Gets the filter name that describes how the image is stored in the PDF file, such
	 * as DCTDecode (Jpeg), JPXDecode (Jpeg2000), JBIG2Decode (JBIG2) or LZWDecode
	 * (LZW compression, similar to GIF).
	 */
	public String getFilterName();

	/**
	 * Gets the width for this image.
	 */
	public int getWidth();

	/** 
	 * Gets the number of bits per component.  Components refers to the number of items needed 
	 * to describe each pixel (usually red, green and blue).
	 */
	public int getBitsPerComponent();

	/**
	 * Gets the height of this image.
	 */
	public int getHeight();

	/** Gets the horizontal DPI resolution based on the width and size of the image specified
	 * in points (72 points per inch).
	 * Calculate Width Resolution = width_in_pixels / (width_in_points / 72)
	 * @return horizontal dpi
	 */
	public float getHorizontalResolution();
	
	/** Gets the vertical DPI resolution based on the height and size of the image specified 
	 * in points (72 points per inch ).
	 * Calculate Height Resolution = height_in_pixels / (height_in_points / 72)
	 * @return vertical dpi
	 */	
	public float getVerticalResolution();


	/**
	 * Gets the effective rotation of the image in the document.
	 */
	public float getRotation();
	
	/** 
	 * Gets the scale factor that was applied to the image.
	 */
	public float getScaleFactor();

	/**
	 * Returns true for a gray image with more than one bit per component (DeviceGray or CalGray).
	 */
	public default boolean isGray() {
		String name = getColorSpaceName();
		return (COLORSPACE_DEVICE_GRAY.equalsIgnoreCase(name) || COLORSPACE_CAL_GRAY.equalsIgnoreCase(name))
				&& getBitsPerComponent() > 1;
	}

	/**
	 * Returns true for a black-and-white image: an image mask or a one-bit gray image.
	 */
	public default boolean isBw() {
		String name = getColorSpaceName();
		return isImageMask() || ((COLORSPACE_DEVICE_GRAY.equalsIgnoreCase(name) || COLORSPACE_CAL_GRAY.equalsIgnoreCase(name))
				&& getBitsPerComponent() == 1);
	}

	/**
	 * Returns true for a color image: one that is neither gray, black-and-white nor indexed.
	 */
	public default boolean isColor() {
		return !isGray() && !isBw() && !COLORSPACE_INDEXED.equalsIgnoreCase(getColorSpaceName());
	}
}
