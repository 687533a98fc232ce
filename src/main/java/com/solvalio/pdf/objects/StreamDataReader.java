/*
 * Supplies a stream's stored bytes from a parsed file by finding them lazily, between the line end
 * after the stream keyword and the next endstream or endobj marker. The first readBytes or
 * openStream call scans once and caches start and end, and later calls reuse them. After readInto
 * records a cipher with the object and generation numbers, each read decrypts the located bytes.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.CryptFilter;
import com.solvalio.pdf.io.ChunkedByteArray;
import com.solvalio.pdf.io2.Lexer;

import java.io.InputStream;

public class StreamDataReader implements PdfStreamSource {

	private ChunkedByteArray source;

	private int start = -1;
	private int end = -1;
	private int objectNumber;
	private int generationNumber;

	private CryptFilter cipher;

	/**
	 * Searching for endobj as well bounds the data when endstream is absent.
	 */
	private static byte[][] END_MARKERS = new byte[2][];
	static {
		END_MARKERS[0] = "endstream".getBytes(); //$NON-NLS-1$
		END_MARKERS[1] = "endobj".getBytes(); //$NON-NLS-1$
	}

	public StreamDataReader(ChunkedByteArray source, int ofs) throws PDFException {
		this.source = source;
		this.start = ofs;
	}

	@Override
	public byte[] readBytes(int length) throws PDFException {
		
		locate();
		
		// An empty range gives an empty array before any copy or decryption.
		if (end < start)
			return new byte[0];

		byte[] buf = new byte[end - start];
		source.readAt(buf, start);
		if (cipher != null) {
			try {
				return cipher.decrypt(objectNumber, generationNumber, buf);
			} catch (java.io.IOException e) {
				throw new PDFException("Error decrypting stream data: " + e.getMessage(), e);
			}
		}

		return buf;
	}
	
	@Override
	public InputStream openStream(int length) throws PDFException {
		locate();
		
		if (cipher != null) {
			return cipher.decryptStream(objectNumber, generationNumber, source.slice((long) start, (long) (end - start)));
		}
			
		return source.slice((long) start, (long) (end - start));
	}

	/**
	 * Synchronized so concurrent first reads scan only once; end == -1 marks a range not yet
	 * scanned.
	 */
	private synchronized void locate() throws PDFException {
		if (end == -1) {
			// skip to the start of the stream data, then find its end.
			start = findStreamStart(source, start);
			
			end = findStreamEnd(source, start);
		}
	}
	
	private int findStreamStart(ChunkedByteArray source, int start) throws PDFException {
		
		int ch = source.unsignedByteAt(start);
		// Skips characters the Lexer classes as type 1, except CR and LF, up to the line end.
		while (ch != -1 && Lexer.CHAR_TYPES[ch] == 1 && ch != 13 && ch != 10) {
			start++;
			ch = source.unsignedByteAt(start);
		}
		if (ch == -1) {
			throw new PDFException("Unexpected end of stream");
		}
		
		// ok, now there should be EOL. ensure we eat at least one
		return skipNewline(source, start);
	}
	
	/**
	 * Accepts CR LF, LF or a lone CR; with none, start is returned unchanged.
	 */
	private int skipNewline(ChunkedByteArray source, int start) {
		// ok, now there should be EOL. ensure we eat at least one
		int ch = source.unsignedByteAt(start);
		if (ch == 13) {
			start++; ch = source.unsignedByteAt(start);
		}
		if (ch == 10) {
			start++;
		}
		
		return start;
	}
	
	private int findStreamEnd(ChunkedByteArray source, int from) throws PDFException {
		// search next for one of END_MARKERS
		int end = source.indexOfAny(from, END_MARKERS);

		// drop the end-of-line (\r\n, \n or \r) that precedes the end marker.
		byte ch = source.byteAt(end - 1);
		// For data followed by \r\nendstream both EOL bytes are dropped, so the range ends before
		// the \r.
		if (ch == 10) {
			if (source.byteAt(end - 2) == 13) {
				end -= 2;
			} else {
				end--;
			}
		} else if (ch == 13) {
			end--;
		}
		
		// Clamps so an empty stream has end equal to start, never a negative length.
		if (end < from)
			end = from;
		
		return end;
	}

	@Override
	public void readInto(CryptFilter cipher, int objectNumber,
			int generationNumber ) {
		this.cipher = cipher;
		this.objectNumber = objectNumber;
		this.generationNumber = generationNumber;
	}

	
}
