package com.solvalio.pdf;

import java.nio.ByteOrder;

/**
 * How pages are saved as TIFF images: resolution, compression ("None", "PackBits",
 * "LZW", "Deflate", "JPEG", "CCITT RLE", "CCITT T.4" or "CCITT T.6"), byte order,
 * rows per strip and, for black and white, the dithering used.
 */
public class TIFFOptions {
	/** Black and white without dithering (a threshold). */
	public static final int DITHER_NONE = 0;

	private int dpi;
	private String compression;
	private ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
	private int ditherBW = DITHER_NONE;
	private boolean grayscale;
	private int rowsPerStrip = -1;
	private float jpegQuality = 0.8f;

	public TIFFOptions() {
		// Defaults: 150 dpi, PackBits, big-endian, no dithering, color, one strip per image, JPEG
		// quality 0.8.
		this(150, "PackBits");
	}

	public TIFFOptions(int dpi, String compression) {
		this.dpi = dpi;
		this.compression = compression;
	}

	public int getDPI() { return dpi; }
	/**
	 * At 150 dpi a page of 8.5 by 11 inches gives 1275 by 1650 pixels.
	 */
	public void setDPI(int dpi) { this.dpi = dpi; }

	public String getCompression() { return compression; }
	/**
	 * Stored unchecked; it should be one of the names in the class comment, spelled as shown.
	 */
	public void setCompression(String compression) { this.compression = compression; }

	public ByteOrder getByteOrder() { return byteOrder; }
	public void setByteOrder(ByteOrder byteOrder) { this.byteOrder = byteOrder; }

	/** The dithering used for black and white compressions. */
	public int getDitherBW() { return ditherBW; }
	public void setDitherBW(int ditherBW) { this.ditherBW = ditherBW; }

	/** True to save grayscale rather than color (for compressions other than CCITT). */
	public boolean isGrayscale() { return grayscale; }
	public void setGrayscale(boolean grayscale) { this.grayscale = grayscale; }

	/** Rows per strip; -1 puts each image in one strip. */
	public int getRowsPerStrip() { return rowsPerStrip; }
	public void setRowsPerStrip(int rowsPerStrip) { this.rowsPerStrip = rowsPerStrip; }

	/** JPEG quality from 0 to 1. */
	public float getJPEGQuality() { return jpegQuality; }
	/**
	 * Stored as given, with no check against the 0 to 1 range.
	 */
	public void setJPEGQuality(float jpegQuality) { this.jpegQuality = jpegQuality; }
}
