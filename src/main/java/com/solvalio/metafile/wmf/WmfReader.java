package com.solvalio.metafile.wmf;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the values of an enhanced metafile record: 32-bit signed little-endian integers.
 */
public class WmfReader {
	private final DataInputStream in;

	public WmfReader(InputStream in) {
		this.in = new DataInputStream(in);
	}

	public int readValue() throws IOException {
		int b0 = in.readUnsignedByte();
		int b1 = in.readUnsignedByte();
		int b2 = in.readUnsignedByte();
		int b3 = in.readUnsignedByte();
		// Little-endian; b3 lands in the sign bit, so the value is signed. Throws EOFException at
		// the end of the stream.
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}
}
