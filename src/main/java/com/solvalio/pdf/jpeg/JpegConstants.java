package com.solvalio.pdf.jpeg;

/**
 * Limits of the baseline JPEG codec.
 */
public class JpegConstants {
	/** Most components a frame may hold. */
	public static final int MAX_COMPONENTS = 10;
	/** Largest image dimension in samples. */
	public static final int MAX_DIM = 65500;
	/** Bits per sample. */
	public static final int PRECISION = 8;
	/** Middle value of an 8-bit sample. */
	public static final int CENTER_SAMPLE = 128;
}
