/*
 * Declares one operation that reads a scan for the listed components.
 */
package com.solvalio.pdf.jpeg;

import java.io.IOException;

public interface ScanReader {
	public boolean readScan(DecodeContext cinfo, ScanData.ScanComponent[] components) throws JpegException, IOException;

}
