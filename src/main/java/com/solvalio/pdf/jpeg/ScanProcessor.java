package com.solvalio.pdf.jpeg;

import java.io.IOException;

/**
 * Decodes the MCUs of a scan into sample buffers.
 */
public interface ScanProcessor {
	/**
	 * Decodes the MCU rows available.
	 *
	 * @return 0 when suspended for more data, 3 when more MCU rows remain, 4 after the last one
	 */
	int decodeMcus(DecodeContext ctx, SampleBuffers.BufferSet buffers) throws JpegException, IOException;
}
