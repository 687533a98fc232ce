package com.solvalio.optimizer;

/**
 * The ImageOutputOptions describes the output compression, color type and size
 * to which images should be optimized.  
 * <p/>
 * The width and height provide the upper bound to which images can be optimized.
 * <p/>
 * The quality defaults to 0.8.  Other values can be set with the 'quality' property
 * (between 0.1 and 1.0, where 0.1 gives the lowest quality and 1.0 gives best quality).
 *
 */

public class ImageOutputOptions {

	/**
	 * The compression to use for the output image.
	 */
	private int compression;


	/**
	 * Do not compress output images.
	 */
	public static final int COMPRESSION_NONE = 0;

	/**
	 * JPEG output compression.
	 */
	public static final int COMPRESSION_JPEG = 1;
	
	/**
	 * JPEG2000 output compression.
	 */
	public static final int COMPRESSION_JPEG2000 = 2;

	/**
	 * JBIG2 output compression.
	 */
	public static final int COMPRESSION_JBIG2 = 3;
	
	/**
	 * Flate output compression.
	 */
	public static final int COMPRESSION_FLATE = 4;
	
	/**
	 * The color type to use on the output image.
	 */
	private int colorType;

	/**
	 * Values stored by setColorType; neither it nor the constructors check that a value is one of
	 * these.
	 */
	public static final int COLOR_TYPE_ORIGINAL = 0;
	public static final int COLOR_TYPE_RGB = 1;
	public static final int COLOR_TYPE_GRAY = 2;
	public static final int COLOR_TYPE_BW = 3;
	public static final int COLOR_TYPE_CMYK = 4;
	
	/**
	 * The quality determines the trade off between image size and clarity.
	 */
	private float quality = 0.8f;

	/**
	 * The desired max width of the output image.
	 */
	private int width;

	/**
	 * The desired max height of the output image.
	 */
	private int height;

	/**
	 * Defaults to true; only the six-argument constructor or the setter changes it.
	 */
	private boolean preserveAspectRatio = true;

	/**
	 * Creates the image output options with the default quality of 0.8.
	 * Throws a RuntimeException if the width or height is not greater than 0.
	 */
	public ImageOutputOptions(int compression, int colorType, int width, int height) {
		this.compression = compression;
		this.colorType = colorType;
		this.width = width;
		this.height = height;
		// Fields are assigned before this check, but a bad size still throws, so no instance is
		// returned.
		if (width <= 0 || height <= 0) {
			throw new RuntimeException("Image output size has to be > 0: " + width + "x" + height);
		}
	}

	/**
	 * Creates the image output options with the specified quality.
	 * 
	 * @param quality
	 *            number between 0.1 and 1.0, where 1.0 is the highest quality
	 * @param width
	 *            desired width
	 * @param height
	 *            desired height
	 */
	public ImageOutputOptions(int compression, float quality, int colorType, int width, int height) {
		// Quality is clamped through setQuality, and only after the size check in the other
		// constructor has passed.
		this(compression, colorType, width, height);
		setQuality(quality);
	}
	
	public ImageOutputOptions(int compression, float quality, int colorType, int width, int height, boolean preserveAspectRatio) {
		this(compression, quality, colorType, width, height);
		setPreserveAspectRatio(preserveAspectRatio);
	}


	/**
	 * Gets the quality being used to output the image.
	 * 
	 * @return the quality setting when writing the image.
	 */
	public float getQuality() {
		return quality;
	}

	/**
	 * Sets the quality used when writing the image. Values are limited to the range
	 * 0.1 to 1.0, with 1.0 being the best quality image.
	 * 
	 * @param quality
	 */
	public void setQuality(float quality) {
		// Out-of-range values are clamped, e.g. 0.05 becomes 0.1 and 1.5 becomes 1.0. NaN fails
		// both tests and is stored unchanged.
		if (quality < .1)
			quality = .1f;
		if (quality > 1.0)
			quality = 1.0f;
		this.quality = quality;
	}

	/**
	 * Gets the desired width to change this image to.
	 * @return the desired width to change this image to.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Sets the desired width to change this image to.
	 * @param width
	 */
	public void setWidth(int width) {
		// Unlike the constructor, this does not reject zero or negative widths.
		this.width = width;
	}

	/**
	 * Gets the desired height to change this image to.
	 * @return the desired height to change this image to.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Sets the desired height to change this image to.
	 * @param height
	 */
	public void setHeight(int height) {
		// Zero or negative heights are accepted here.
		this.height = height;
	}

	/** 
	 * Returns a string describing this processing step.
	 */
	public String toString() {
		// Quality, color type and aspect ratio are not included in this text.
		return "Image Process: Dim(" + width + " x " + height + ") "
				+ "Compression(" + compression + ")";
	}

	/**
	 * Gets the compression method.  One of the COMPRESSION_* constants.
	 * @return the compression to use in the output image.
	 */
	public int getCompression() {
		return compression;
	}

	/**
	 * Sets the compression method.  One of the COMPRESSION_* constants.
	 * @param compression
	 */
	public void setCompression(int compression) {
		// Any int is stored; no check against the COMPRESSION_* constants.
		this.compression = compression;
	}

	/**
	 * Gets the color type to use in the output image.
	 * @return the output color type
	 */
	public int getColorType() {
		return colorType;
	}

	/**
	 * Sets the color type to use in the output image.
	 * @param colorType
	 */
	public void setColorType(int colorType) {
		this.colorType = colorType;
	}

	/**
	 * Gets whether the aspect ratio of the original image is preserved when
	 * rescaling or not.
	 * 
	 * @return true if the aspect ratio is preserved
	 */
	public boolean isPreserveAspectRatio() {
		return preserveAspectRatio;
	}

	/**
	 * Sets whether the aspect ratio of the original image is preserved when
	 * rescaling or not.
	 * 
	 * @param preserveAspectRatio
	 */
	public void setPreserveAspectRatio(boolean preserveAspectRatio) {
		this.preserveAspectRatio = preserveAspectRatio;
	}
}
