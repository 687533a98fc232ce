package com.solvalio.pdf.image.jpeg;

import java.io.IOException;
import java.io.InputStream;

/**
 * The compressed JPEG data a DecodeContext reads, taken from an input stream. The stream is read
 * to its end the first time the data are needed.
 */
public class StreamSource {
	private InputStream input;
	private byte[] data;

	public StreamSource(InputStream input) {
		this.input = input;
	}

	/**
	 * Returns all bytes of the stream, reading them on the first call.
	 */
	public synchronized byte[] getData() throws IOException {
		if (data == null) {
			data = input.readAllBytes();
			// The stream is dropped once read, so later calls return the cached bytes and never
			// touch it again.
			input = null;
		}
		return data;
	}
}
