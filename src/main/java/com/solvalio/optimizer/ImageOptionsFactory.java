package com.solvalio.optimizer;

/**
 * Generates custom output options for each image in a document.
 */
public interface ImageOptionsFactory {
	/**
	 * Determines the output options for an image.  This allows document images to be conditionally
	 * optimized based on the various attributes of the image.
	 * For example, the colorspace could be checked and converted to Flate for all
	 * grayscale and color images. Images in colorspaces like Lab and Indexed could
	 * be converted to JPEG2000 or JPEG, based on the number of colors they represent.
	 *
	 * @param imageInfo contains the properties about the current image being considered.
	 * @return Options for compression for the image.
	 */
	public ImageOutputOptions createOptions(ImageInfo imageInfo);
}
