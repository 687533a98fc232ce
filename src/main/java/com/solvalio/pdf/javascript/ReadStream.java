package com.solvalio.pdf.javascript;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.javascript.ScriptableObject;

/**
 * The JavaScript stream object returned for embedded data: read(nBytes) returns the next bytes
 * as a hexadecimal string (two digits per byte), and an empty string at the end of the data.
 */
public class ReadStream extends ScriptableObject {
	private static final long serialVersionUID = 1L;
	private static final char[] HEX = "0123456789abcdef".toCharArray(); //$NON-NLS-1$

	private InputStream input;

	public ReadStream() {
	}

	public ReadStream(InputStream input) {
		this.input = input;
	}

	@Override
	public String getClassName() {
		return "ReadStream"; //$NON-NLS-1$
	}

	/** Reads up to nBytes bytes (all remaining when nBytes is not positive). */
	public String jsFunction_read(int nBytes) throws IOException {
		if (input == null)
			return ""; //$NON-NLS-1$
		StringBuilder sb = new StringBuilder();
		byte[] buf = new byte[4096];
		// An nBytes of zero or less reads until the end of the data.
		int remaining = nBytes > 0 ? nBytes : Integer.MAX_VALUE;
		while (remaining > 0) {
			int n = input.read(buf, 0, Math.min(buf.length, remaining));
			// At the end of the data the stream is closed and dropped, so later calls return "".
			if (n < 0) {
				input.close();
				input = null;
				break;
			}
			for (int i = 0; i < n; i++) {
				// The mask keeps negative bytes in range: byte -1 (0xFF) gives index 15 twice,
				// "ff".
				sb.append(HEX[(buf[i] >> 4) & 0xF]).append(HEX[buf[i] & 0xF]);
			}
			remaining -= n;
		}
		return sb.toString();
	}
}
