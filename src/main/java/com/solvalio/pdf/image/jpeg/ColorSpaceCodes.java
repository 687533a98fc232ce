package com.solvalio.pdf.image.jpeg;

/**
 * The JPEG colour space codes used in a DecodeContext (jpegColorSpace, outColorSpace,
 * adobeColorSpace).
 */
public final class ColorSpaceCodes {
	/**
	 * componentCount must give a count for every code but UNKNOWN, or startDecompress refuses it
	 * as output.
	 */
	public static final int UNKNOWN = 0;
	public static final int GRAYSCALE = 1;
	public static final int RGB = 2;
	public static final int YCBCR = 3;
	public static final int CMYK = 4;
	public static final int YCCK = 5;

	private ColorSpaceCodes() {
	}

	/**
	 * Number of components of a colour space code; 0 for UNKNOWN.
	 */
	public static int componentCount(int code) {
		switch (code) {
		case GRAYSCALE:
			return 1;
		case RGB:
		case YCBCR:
			return 3;
		case CMYK:
		case YCCK:
			return 4;
		// A 0 makes startDecompress reject the output colour space.
		default:
			return 0;
		}
	}
}
