package com.solvalio.pdf.io;

/**
 * Constant for image information
 * 
 *
 */
public interface ImageConstants {
	/*
	 * image formats
	 */

	String JPEG_NAME = "JPEG"; //$NON-NLS-1$
	String TIFF_NAME = "TIFF"; //$NON-NLS-1$
	String PNG_NAME = "PNG"; //$NON-NLS-1$
	String GIF_NAME = "GIF"; //$NON-NLS-1$

	/*
	 * extensions
	 */

	String JPG_EXTENSION = ".jpg"; //$NON-NLS-1$
	String TIF_EXTENSION = ".tif"; //$NON-NLS-1$
	String PNG_EXTENSION = ".png"; //$NON-NLS-1$
	String GIF_EXTENSION = ".gif"; //$NON-NLS-1$

	/*
	 * color spaces
	 */
	String RGB_NAME = "RGB"; //$NON-NLS-1$
	String CMYK_NAME = "CMYK"; //$NON-NLS-1$
	/**
	 * These values are read from the resource bundle when the interface is initialized and are
	 * localized text, so they should not be compared with fixed strings.
	 */
	String GRAY_COLOR_SPACE = Messages.bundle.getString("GrayColorSpace"); //$NON-NLS-1$
	String BLACK_AND_WHITE_COLOR_SPACE = Messages.bundle.getString("BlackAndWhiteColorSpace"); //$NON-NLS-1$

	/*
	 * compression
	 */
	String FLATE_NAME = "Flate"; //$NON-NLS-1$
	String JBIG2_BW_NAME = Messages.bundle.getString("JBig2BW"); //$NON-NLS-1$
	/**
	 * This has the same value as JPEG_NAME.
	 */
	String JPEG_FORMAT = "JPEG"; //$NON-NLS-1$
	String JPEG2000_NAME = "JPEG 2000"; //$NON-NLS-1$

	int IMAGE_KIND_0 = 0;
	int IMAGE_KIND_1 = 1;
	int IMAGE_KIND_2 = 2;
	int IMAGE_KIND_3 = 3;
	int IMAGE_KIND_4 = 4;
	
	int LAYOUT_KIND_0 = 0;
	int LAYOUT_KIND_1 = 1;
	int LAYOUT_KIND_2 = 2;
	int LAYOUT_KIND_3 = 3;
	int LAYOUT_KIND_4 = 4;
}
