package com.solvalio.font.desc;

import java.io.IOException;
import java.io.InputStream;

/**
 * Read Adobe eexec encoded data. The file can be read in ASCII or binary format and will return the decoded data.
 */
public class EexecCipher extends InputStream {

	/** State for the eexec decryption */
	char cipherState;
	/** Stream of encrypted data */
	private InputStream source;
	/** Number of header bytes discarded in decryption */
	int headerRemaining;
	/** Flag for our streams encoding, ASCII or binary */
	boolean asciiMode = false;
	/** Eexec key for cipher */
	final static int EEXEC_KEY_C1 = 52845;
	/** Eexec second round cipher key */
	final static int EEXEC_KEY_C2 = 22719;
	/** Whether or not this stream contains hex encoded data */
	public boolean hexEncoded;

	/**
	 * Create a new eexec cipher stream with the given source.
	 * 
	 * @param strm
	 *          Source data
	 * @param isEexecEncoded
	 *          Whether a segment header is to be skipped first
	 * @throws IOException
	 */
	public EexecCipher(InputStream strm, boolean isEexecEncoded) throws IOException {
		source = strm;
		// Holds the first four cipher bytes. They only seed the cipher state and are never
		// returned by read().
		int[] buffer = new int[] { -1, -1, -1, -1 }; // Preserve 4 bytes for encryption/decryption
		hexEncoded = true;
		if (isEexecEncoded) {
			skipHeader();
		} else {
			headerRemaining = 4;
		}

		// Skip spaces leading up to the start of the eexec encrypted section
		int pos = source.read();
		while (pos == ' ') {
			pos = source.read();
		}

		// If we started on a newline skip ahead to the first byte
		if (pos == '\n' || pos == '\r') {
			pos = source.read();
		}

		int read = 0;
		// Mask off negative values
		pos = pos & 0xff;
		do {
			// Determine if this section is hexadecimal encoded or not
			if (!(PostScriptLexer.isHexDigit(pos) || pos == ' ' || pos == '\t' || pos == '\n' || pos == '\r')) {
				// One byte that is neither a hex digit nor whitespace among the first four
				// switches the whole stream to binary decoding.
				hexEncoded = false;
			}

			// Keep the first four values to prime the decryption state
			buffer[read++] = pos;
			if (read < 4) {
				pos = source.read() & 0xff;
			}
		} while (read < 4);

		// Advance buffer for edge case where there are multiple newlines preceding the encoded section
		while (hexEncoded && (buffer[0] == ' ' || buffer[0] == '\t' || buffer[0] == '\n' || buffer[0] == '\r')) {
			// Drops a leading whitespace byte from the buffer and refills the last slot from the
			// source, so priming starts on a real hex digit.
			for (int i = 0; i < 3; ++i) {
				buffer[i] = buffer[i + 1];
			}

			headerRemaining--;
			buffer[3] = source.read();
		}

		// Initial eexec key. The primed bytes below advance it before the first read().
		cipherState = 55665;
		if (!hexEncoded) {
			// Process the first four bytes
			for (int i = 0; i < 4; ++i) {
				cipherState = (char) (((cipherState + buffer[i]) * EEXEC_KEY_C1 + EEXEC_KEY_C2) & 0xffff);
			}
		} else {
			// Hexadecimal encoded section consumes two bytes per input byte, prime this cipher using the first two bytes
			cipherState = (char) ((((cipherState + ((PostScriptLexer.hexValue(buffer[0]) & 0xf) << 4 | (PostScriptLexer.hexValue(buffer[1]) & 0xf))) * EEXEC_KEY_C1 + EEXEC_KEY_C2) & 0xffff));
			// Process the next two bytes using the same technique above
			cipherState = (char) ((((cipherState + ((PostScriptLexer.hexValue(buffer[2]) & 0xf) << 4 | (PostScriptLexer.hexValue(buffer[3]) & 0xf))) * EEXEC_KEY_C1 + EEXEC_KEY_C2) & 0xffff));
			// Consume the remaining two header bytes so they are not returned as data
			read();
			read();
		}
	}

	/**
	 * Counts undecoded source bytes. In hex mode roughly two of these make one decoded byte.
	 */
	@Override
	public int available() throws IOException {
		// Return non-decrypted bytes, the number may vary based on hexadecimal encoding or not
		return source.available();
	}

	/**
	 * Decipher a byte array in place.
	 * 
	 * @param data
	 * @param start
	 * @param end
	 *          Index of the last byte to decipher
	 */
	static void decrypt(byte[] data, int start, int end) {
		// Initial charstring key. Each call starts fresh from this key, independent of any stream
		// state, and deciphers start through end inclusive.
		char cipherState = 4330;
		int cipherChar;
		char decodedChar;

		for (int i = start; i <= end; ++i) {
			cipherChar = data[i] & 0xff;
			decodedChar = (char) (cipherChar ^ (cipherState >> 8));
			// The state advances with the cipher byte, not the plain byte. The plain byte must
			// therefore be taken from the state before this update.
			cipherState = (char) ((((cipherState & 0xffff) + cipherChar) * EexecCipher.EEXEC_KEY_C1 + EexecCipher.EEXEC_KEY_C2) & 0xffff);
			data[i] = (byte) (decodedChar & 0xff);
		}
	}

	void skipHeader() throws IOException {
		// Skip whitespace leading up to the segment marker
		int pos = source.read() & 0xff;
		while (pos == ' ' || pos == '\r' || pos == '\n' || pos == '\t') {
			pos = source.read() & 0xff;
		}

		// Determine if this section is hex encoded or binary
		source.read();

		if (pos != 0x80) {
			asciiMode = true;
		} else {
			// Segment length, low byte first. For example, bytes 0x10 0x27 0x00 0x00 give 10000.
			headerRemaining = source.read() + (source.read() << 8) + (source.read() << 16) + (source.read() << 24);
		}
	}

	public int read() throws IOException {
		int pos;
		int next = 0;

		// Determine if the next data should be read from ASCII or binary stream
		if (hexEncoded) {
			// We are parsing two characters of hex for each decoded byte
			int b;
			int read = 0;
			do {
				b = source.read();
				if (PostScriptLexer.isHexDigit(b)) {
					// Determine the bits of this char to append it
					next = (next << 4) + PostScriptLexer.hexValue(b);
					++read;
				}
			} while (read < 2 && b != -1);
			if (read < 2) {
				return -1;
			}
		} else {
			pos = source.read();
			if (pos == -1) {
				return -1;
			}
			next = pos & 0xff;
		}

		// Decipher the character read and update the cipher state for the next character
		char plain = (char) ((next ^ (cipherState >> 8)) & 0xff);

		// Alter the cipherState for the next character
		cipherState = (char) (((cipherState + next) * EEXEC_KEY_C1 + EEXEC_KEY_C2) & 0xffff);

		return plain;
	}

	@Override
	public void reset() throws IOException {
		source.reset();
	}

	@Override
	public long skip(long arg0) throws IOException {
		long skipped = 0;
		// Each byte goes through read() so the cipher state stays in step with the source.
		while (skipped < arg0) {
			read();
			skipped++;
		}
		return arg0;
	}
}
