package com.solvalio.pdf.jpeg;

/**
 * The inverse DCT chosen for each component (by its output block size).
 */
public class IdctController {
	/** Inverse DCT per component index. */
	public final BlockIdct[] methods = new BlockIdct[JpegConstants.MAX_COMPONENTS];
}
