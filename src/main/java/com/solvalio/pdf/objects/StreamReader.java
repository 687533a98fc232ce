package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.CryptFilter;
import com.solvalio.pdf.io2.Lexer;
import com.solvalio.pdf.source.RandomAccessSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads stream data from a source. Start and end are located on first access: whitespace after the
 * stream keyword is skipped, then "endstream" or "endobj" is searched for near the declared
 * length.
 */
public class StreamReader implements PdfStreamSource {
	private RandomAccessSource source;
	private long offset = -1;
	private long endOffset = -1;
	private boolean endFound = false;
	private int objectNumber;
	private int generation;
	private CryptFilter decryptor;
	private static byte[][] END_MARKERS = new byte[2][];
	private static final int[] SEARCH_BASE;
	private static final int[] SEARCH_WINDOW;
	
	static {
		END_MARKERS[0] = "endstream".getBytes(); //$NON-NLS-1$
		END_MARKERS[1] = "endobj".getBytes(); //$NON-NLS-1$
		// Pass i scans SEARCH_BASE[i] + SEARCH_WINDOW[i] bytes, starting SEARCH_BASE[i] bytes
		// before the declared end. That covers +0..+32, then -16..+32, -64..+64 and -256..+256
		// around it.
		SEARCH_BASE = new int[4];
		SEARCH_BASE[0] = 0;
		SEARCH_BASE[1] = 1 << 4;
		SEARCH_BASE[2] = 1 << 6;
		SEARCH_BASE[3] = 1 << 8;
		SEARCH_WINDOW = new int[] { 1 << 5, 1 << 5, 1 << 6, 1 << 8 };
	}
	
	public StreamReader(RandomAccessSource source, long offset) {
		this.source = source;
		this.offset = offset;
	}
	@Override
	public byte[] readBytes(int declaredLength) throws PDFException {
		try {
			ensureEndFound(declaredLength);
			// endOffset is the last data byte, inclusive, so endOffset below offset means no data.
			if (endOffset < offset) // Empty stream
				return new byte[0];
			
			byte[] data = new byte[(int)(endOffset - offset + 1)];
			source.read(offset, data, 0, data.length);
			
			if (decryptor != null) {
				// Object number and generation come from readInto; without a decryptor the bytes
				// are returned as read.
				return decryptor.decrypt(objectNumber, generation, data);
			}
			return data;
		} catch (IOException e) {
			throw new PDFException("Error reading PDF content: " + e.getMessage(), e);
		}
	
	}
	@Override
	public InputStream openStream(int defaultLength) throws PDFException {
		try {
			ensureEndFound(defaultLength);
			if (decryptor != null) {
				InputStream stream = source.getInputStream(offset, endOffset);
				return decryptor.decryptStream(objectNumber, generation, stream);
			}
			return source.getInputStream(offset, endOffset);
		} catch (IOException e) {
			throw new PDFException("Error reading PDF content: " + e.getMessage(), e);
		}
	}
	/**
	 * Synchronized so the end is located only once. locateStreamStart moves offset forward, so
	 * running it twice would skip data bytes.
	 */
	private synchronized void ensureEndFound(int defaultLength) throws IOException, PDFException {
		if (!endFound) {
			locateStreamStart(defaultLength);
		}
	}
	private void locateStreamStart(int defaultLength) throws IOException, PDFException {
		int b = source.readByte(offset);
		
		// Skip the whitespace following the 'stream' keyword.
		while ((b != -1) && (Lexer.CHAR_TYPES[b] == 1) && (b != '\r') && (b != '\n')) {
			offset++;
			b = source.readByte(offset);
		}
		if (b == -1) {
			throw new PDFException("Unexpected end of stream");
		}
		
		b = source.readByte(offset);
		
		// If we see CRs then go to the next byte.
		if (b == '\r') {
			offset++;
			b = source.readByte(offset);
		}
		// And skip the new line if it was found
		if (b == '\n') {
			offset++;
		}
		this.endOffset = findStreamEnd(defaultLength);
		this.endFound = true;
	}
	private long findStreamEnd(int defaultLength) throws IOException, PDFException {
		// Search near the declared length first, widening the area on each pass.
		int search = 0;
		long end = -1;
		// A pass runs only if the declared length exceeds its span, so short streams go straight
		// to the full scan. The loop ends at the first pass that finds a marker.
		while ((end < 0) && (search < SEARCH_BASE.length) && (defaultLength > (SEARCH_BASE[search] + SEARCH_WINDOW[search]))) {
			long searchAreaStart = offset + defaultLength - SEARCH_BASE[search];
			// Minus one turns the marker's first byte into the last candidate data byte.
			end = searchPattern(searchAreaStart, SEARCH_BASE[search] + SEARCH_WINDOW[search], END_MARKERS) - 1;
			search++;
		}
		// A final pass looks through the entire remaining stream.
		if (end < 0) {
			end = searchPattern(offset, 0, END_MARKERS) - 1;
		}
		
		if (end < 0) {
			throw new PDFException("End of stream not found.");
		}
		// An exact match with the declared length keeps the last byte even if it is a line break.
		if (end - offset + 1 == defaultLength) {
			return end;
		}
		int b = source.readByte(end);
		// Otherwise the end-of-line before the marker is trimmed. CR is not removed from CRLF when
		// dropping LF alone already matches the declared length.
		if (b == '\n') {
			end--;
			if (end - offset + 1 != defaultLength) {
				if (source.readByte(end) == '\r') {
					end--;
				}
			}
		} else if (b == '\r') {
			end--;
		}
		return end;
	}
	@Override
	public void readInto(CryptFilter decryptor, int objectNumber, int generation) {
		this.decryptor = decryptor;
		this.objectNumber = objectNumber;
		this.generation = generation;
	}
	
	/**
	 * Searches for a pattern from a specific offset.
	 * @param searchOffset the offset to search for pattern from
	 * @return the offset of the first occurrence of a pattern in a file, -1 if not found.
	 * @throws IOException for any IO errors while reading the file.
	 */
	public long searchPattern(long searchOffset, long limit, byte[][] patterns) throws IOException, PDFException {

		// pos[i] counts matched bytes of pattern i, so all patterns are tracked in one pass; a
		// limit of 0 means no limit.
		int[] pos = new int[patterns.length];
		
		long loc = searchOffset;
		int b = source.readByte(searchOffset);
		
		int count = 0;
		while (b != -1) {
			for (int i=0; i<patterns.length; i++) {
				if (b == (0xFF & patterns[i][pos[i]])) {
					pos[i]++;
					if (pos[i] == patterns[i].length) {
						// Returns the offset of the matched pattern's first byte.
						return loc - patterns[i].length + 1;
					}
				} else {
					// On a mismatch the current byte may begin a new match, so the count restarts
					// at 1 when it equals the pattern's first byte.
					if (b == patterns[i][0]) {
						pos[i] = 1;
					} else {
						pos[i] = 0;
					}
				}
			}
			loc++;
			count++;
			
			// count is the bytes examined from searchOffset; the search fails once it exceeds
			// limit.
			if (limit > 0 && count > limit) {
				return -1;
			}
			
			b = source.readByte(loc);
		}
		
		return -1;		
	}
}
