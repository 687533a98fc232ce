package com.solvalio.hb.wmf;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the little-endian values of one metafile record. readWord reads a 32-bit signed value,
 * readDword a 16-bit signed value (the point coordinates of the 16-bit records), readFloat a
 * 32-bit IEEE float, and readString a fixed-size UTF-16LE field cut at the first NUL.
 */
public class WmfInputReader {
	private final DataInputStream in;

	public WmfInputReader(InputStream in) {
		this.in = new DataInputStream(in);
	}

	public int readWord() throws IOException {
		int b0 = in.readUnsignedByte();
		int b1 = in.readUnsignedByte();
		int b2 = in.readUnsignedByte();
		int b3 = in.readUnsignedByte();
		// Byte 0 is the lowest. b3 << 24 sets the sign bit, so bytes FF FF FF FF give -1.
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}

	public int readDword() throws IOException {
		int b0 = in.readUnsignedByte();
		int b1 = in.readUnsignedByte();
		// The cast sign-extends 16 bits: bytes 0xFE 0xFF give -2, not 65534.
		return (short) (b0 | (b1 << 8));
	}

	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readWord());
	}

	/**
	 * Reads byteCount bytes as UTF-16LE text and returns the part before the first NUL.
	 */
	public String readString(int byteCount) throws IOException {
		byte[] b = new byte[byteCount];
		// All byteCount bytes are consumed even when the text ends earlier, so the next read
		// starts at the following field. A short stream throws EOFException.
		in.readFully(b);
		String s = new String(b, StandardCharsets.UTF_16LE);
		int nul = s.indexOf('\0');
		return nul >= 0 ? s.substring(0, nul) : s;
	}
}
