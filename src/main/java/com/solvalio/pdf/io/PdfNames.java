package com.solvalio.pdf.io;

/**
 * Names of PDF colour spaces and filters, as shown in the image settings and in optimizer
 * reports next to the plain labels "RGB", "CMYK", "JPEG", "JPEG 2000" and "Flate".
 */
public final class PdfNames {
	private PdfNames() {
	}

	public static final String DEVICE_GRAY = "DeviceGray";
	public static final String DEVICE_CMYK = "DeviceCMYK";
	public static final String LZW = "LZW";

	public static final String GRAY_NAME = "Gray";
	public static final String INDEXED_NAME = "Indexed";
	public static final String CCITT_NAME = "CCITT";
}
