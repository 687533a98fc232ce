/*
 * Decodes ASCII85 text into bytes, either incrementally through readInto, which fills the caller's
 * buffer from the wrapped stream, or all at once through decode on a byte array. Both paths skip
 * whitespace and turn every five digits from '!' to 'u' into a 32-bit group written as four
 * big-endian bytes. They also expand 'z' to four zero bytes and stop at '~>'. A trailing partial
 * group of n digits yields n-1 bytes through writeBytes, and characters outside these cases are
 * passed over without output.
 */
package com.solvalio.pdf.filter;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ChunkedByteArray;
import com.solvalio.pdf.io2.Lexer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes ASCII85 data as defined in the PDF spec.
 */
public class ASCII85InputStream extends DecodingInputStream {
	
	/**
	 * Place values of the five base-85 digits of a group, most significant first; indexing by
	 * partialLength gives each digit its weight.
	 */
	private static final int[] base85Powers = new int[] {
		85 * 85 * 85 * 85, 85 * 85 * 85, 85 * 85, 85, 1
	};
	
	public ASCII85InputStream(InputStream in) {
		super(in);
	}
	
	@Override
	protected int readInto(byte[] buf) throws IOException {
		// Group state is local, so each call starts with an empty group.
		int partialGroup = 0, partialLength = 0;
		int outPos = 0;
		
		int ch = readNonWhitespace();
		
		while (ch != -1) {
			if (ch >= '!' && ch <= 'u') {
				// The running sum can pass Integer.MAX_VALUE, but writeBytes takes bytes from the
				// 32-bit pattern, so for groups below 2^32 the wrap gives the same bytes as
				// unsigned arithmetic.
				partialGroup += (ch - '!') * base85Powers[partialLength++];
				if (partialLength == 5) {
					writeBytes(partialGroup, 4, buf, outPos);
					outPos += 4;
					partialLength = 0;
					partialGroup = 0;
				}
			} else if (ch == 'z') {
				// 'z' stands for a whole group of zeros and is rejected inside a partial group.
				if (partialLength != 0) {
					throw new IOException("Invalid ASCII85 stream.");
				}
				buf[outPos++] = 0;
				buf[outPos++] = 0;
				buf[outPos++] = 0;
				buf[outPos++] = 0;
			} else if (ch == '~') {
				if (readNonWhitespace() != '>') {
					throw new IOException("Invalid ASCII85 stream.");
				}
				// Adding the weight of the first missing digit raises the partial value before
				// only its top partialLength-1 bytes are kept; e.g. two digits add 85^3 and keep
				// one byte.
				if (partialLength > 0) {
					partialLength--;
					writeBytes(partialGroup + base85Powers[partialLength], partialLength, buf, outPos);
					outPos += partialLength;
				}
				return outPos;
			}
			
			// Stop once the buffer can't hold another full group
			if (outPos >= buf.length - 4) {
				return outPos;
			}
			
			ch = readNonWhitespace();
		}

		// Reached when input ends without '~>'; the partial group is written without that
		// adjustment, and a single leftover digit yields nothing.
		if (partialLength > 1) {
			partialLength--;
			writeBytes(partialGroup, partialLength, buf, outPos);
			outPos += partialLength;
		}

		// Nothing decoded means end of stream, so return -1 rather than 0
		return outPos == 0 ? -1 : outPos;
	}
	
	
	/**
	 * Returns the next byte from the wrapped stream that Lexer does not treat as whitespace, or -1
	 * at end of stream.
	 */
	public int readNonWhitespace() throws IOException {
		int ch = in.read();
		while (ch != -1 && Lexer.isWhitespace((char)ch)) {
			ch = in.read();
		}
		return ch;
	}
	
	/**
	 * Unlike readInto, a '~' at the very end of the data is accepted without its '>'.
	 */
	public byte[] decode(byte[] encoded) throws PDFException {
		int partialGroup = 0, partialLength = 0;
		
		byte[] bblocksize4 = new byte[4];
		ChunkedByteArray bout = new ChunkedByteArray(128);
		NonWhitespaceReader reader = new NonWhitespaceReader(encoded);
		int[] p85 = {85 * 85 * 85 * 85, 85 * 85 * 85, 85 * 85, 85, 1};
		
		int ch = reader.next();
		while (ch != -1) {
			if (ch < '!' || ch > 'u') {
				if (ch == 'z') {
					if (partialLength != 0) {
						throw new PDFException("Invalid ASCII85 stream.");
					}
					// bblocksize4 is a new four-byte array, so this appends four zero bytes.
					bout.write(bblocksize4);
				} else if (ch == '~') {
					int next = reader.next();
					if (next != '>' && next != -1) {
						throw new PDFException("Invalid ASCII85 stream.");
					}
					if (partialLength > 0) {
						partialLength--;
						writeBytes(partialGroup + p85[partialLength], partialLength, bout);
					}
					return bout.toByteArray();
				}
			} else {
				partialGroup += (ch - '!') * p85[partialLength++];
				if (partialLength == 5) {
					writeBytes(partialGroup, 4, bout);
					partialLength = 0;
					partialGroup = 0;
				}
			}
			
			
			ch = reader.next();
			
		} // while ch != -1
		
		
		if (partialLength > 1) {
			partialLength--;
			writeBytes(partialGroup, partialLength, bout);
		}
		
		return bout.toByteArray();
	}
	
	/**
	 * Writes the most significant plength bytes of pgroup, big-endian, starting at off; any other
	 * plength writes nothing.
	 */
	private void writeBytes(int pgroup, int plength, byte[] buff, int off) {
		// assume that length > 0 && length < 5
		switch (plength) {
		case 1: {
			buff[off] = (byte) ((pgroup >> 24) & 0xff);
			break;
		}
		case 2: {
			buff[off] = (byte) ((pgroup >> 24) & 0xff);
			buff[off + 1] = (byte) ((pgroup >> 16) & 0xff);
			break;
		}
		case 3: {
			buff[off] = (byte) ((pgroup >> 24) & 0xff);
			buff[off + 1] = (byte) ((pgroup >> 16) & 0xff);
			buff[off + 2] = (byte) ((pgroup >> 8) & 0xff);
			break;
		}
		case 4: {
			buff[off] = (byte) ((pgroup >> 24) & 0xff);
			buff[off + 1] = (byte) ((pgroup >> 16) & 0xff);
			buff[off + 2] = (byte) ((pgroup >> 8) & 0xff);
			buff[off + 3] = (byte) (pgroup & 0xff);
			break;
		}
		}
	}
	
	/**
	 * Same as the array version, but appends to out instead of writing at an offset.
	 */
	private void writeBytes(int pgroup, int plength, ChunkedByteArray out) {
		// assume that length > 0 && length < 5
		switch (plength) {
		case 1: {
			out.write((byte) ((pgroup >> 24) & 0xff));
			break;
		}
		case 2: {
			out.write((byte) ((pgroup >> 24) & 0xff));
			out.write((byte) ((pgroup >> 16) & 0xff));
			break;
		}
		case 3: {
			out.write((byte) ((pgroup >> 24) & 0xff));
			out.write((byte) ((pgroup >> 16) & 0xff));
			out.write((byte) ((pgroup >> 8) & 0xff));
			break;
		}
		case 4: {
			out.write((byte) ((pgroup >> 24) & 0xff));
			out.write((byte) ((pgroup >> 16) & 0xff));
			out.write((byte) ((pgroup >> 8) & 0xff));
			out.write((byte) (pgroup & 0xff));
			break;
		}
		}
	}
	
	/**
	 * Cursor over an in-memory array that skips the same whitespace as readNonWhitespace and
	 * returns -1 once the array is exhausted.
	 */
	private class NonWhitespaceReader {
		private byte[] data;
		private int pos;
		
		public NonWhitespaceReader(byte[] data) {
			this.data = data;
			pos = 0;
		}
		
		public int next() {
			while (true) {
				if (pos >= data.length) {
					return -1;
				}
				
				int b = data[pos++] & 0xff;
				if (!Lexer.isWhitespace((char) b)) {
					return b;
				}
			}
		}
	}
	
}
