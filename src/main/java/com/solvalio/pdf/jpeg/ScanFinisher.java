package com.solvalio.pdf.jpeg;

import java.io.IOException;

/**
 * Called once the last MCU row of a scan has been decoded.
 */
public interface ScanFinisher {
	/**
	 * Runs after the last MCU row of the scan; throwing stops the decode.
	 */
	void finish(DecodeContext ctx) throws JpegException, IOException;
}
