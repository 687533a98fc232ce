package com.solvalio.pdf.jpeg;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;

/**
 * Takes the sample rows of an encoding started by JpegEncoder, top to bottom.
 */
public class JpegCompressor {

	/**
	 * Starts compression: the image size and colour space must be set on the state.
	 * writeAllTables is accepted for the callers; the writer always emits complete tables.
	 */
	public static void start(JpegCodecState cs, boolean writeAllTables) throws JpegException {
		if (cs.output == null) {
			throw new JpegException("No output set");
		}
		if (cs.imageWidth <= 0 || cs.imageHeight <= 0 || cs.numComponents <= 0) {
			throw new JpegException("Empty JPEG image");
		}
		if (cs.imageWidth > JpegConstants.MAX_DIM || cs.imageHeight > JpegConstants.MAX_DIM) {
			throw new JpegException("Maximum supported image dimension is " + JpegConstants.MAX_DIM + " pixels");
		}
		if (cs.numComponents > JpegConstants.MAX_COMPONENTS) {
			throw new JpegException("Too many color components: " + cs.numComponents);
		}
		// The buffer for the whole image is made here, and lines goes back to 0, so calling start
		// again begins an empty image.
		cs.samples = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, cs.imageWidth, cs.imageHeight, cs.numComponents, null);
		cs.lines = 0;
	}

	/**
	 * Adds rows of interleaved samples below those written before; rows past the image height
	 * are dropped. Returns the number of rows taken.
	 */
	public static int writeRows(JpegCodecState cs, SampleBuffers.RowBuffer rows, int count) throws JpegException {
		if (cs.samples == null) {
			throw new JpegException("Compression was not started");
		}
		// Rows past the height are dropped. For example, height 100, 96 rows written and count 8
		// give n = 4.
		int n = Math.min(count, cs.imageHeight - cs.lines);
		int rowLength = cs.imageWidth * cs.numComponents;
		byte[] dst = ((java.awt.image.DataBufferByte) cs.samples.getDataBuffer()).getData();
		for (int r = 0; r < n; r++) {
			// Each source row must hold at least imageWidth * numComponents bytes, and rows.rows
			// must hold n rows.
			System.arraycopy(rows.rows[r], 0, dst, (cs.lines + r) * rowLength, rowLength);
		}
		cs.lines += n;
		return n;
	}
}
