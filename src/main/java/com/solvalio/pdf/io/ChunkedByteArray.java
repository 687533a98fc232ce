package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A byte array made of a list of chunks. Appending allocates a new chunk instead
 * of copying the whole content into an array of double length, so the heap
 * requirements are much lower.
 *
 */
public class ChunkedByteArray {
	
	/**
	 * Invariants: current is always the last chunk, every earlier chunk is completely full, and
	 * size is their lengths plus currentPos.
	 */
	private byte [] current;
	private int currentPos;
	private Vector<byte[]> chunks;
	private int size;
	
	
	
	/**
	 * Chunks double from the last chunk's length up to MAX_CHUNK_SIZE, for example 5120, 10240,
	 * 20480 and so on.
	 */
	private static final int INITIAL_CHUNK_SIZE = 5120; //5kb
	private static final int MAX_CHUNK_SIZE = 1024 * 1024 * 10; //10MB
	
	public ChunkedByteArray() {
		current = new byte[INITIAL_CHUNK_SIZE];
		currentPos = 0;
		chunks = new Vector<byte[]>();
		chunks.add(current);
	}
	
	public ChunkedByteArray(int a_nInitialSize) {
		current = new byte[a_nInitialSize];
		currentPos = 0;
		chunks = new Vector<byte[]>();
		chunks.add(current);
	}
	
	/**
	 * The array is used directly and counts as full, so the next write starts a new chunk twice
	 * its length.
	 */
	public ChunkedByteArray(byte [] a_baInitialData) {
		current = a_baInitialData;
		currentPos = a_baInitialData.length;
		chunks = new Vector<byte[]>();
		chunks.add(current);
		size = a_baInitialData.length;
	}
	
	/**
	 * Keeps only the first chunk for reuse; its old bytes are not cleared.
	 */
	public void reset() {
		// release most created chunks
		while (chunks.size() > 1) {
			chunks.remove(chunks.size() - 1);
		}
		
		current = chunks.get(0);
		currentPos = 0;
		size = 0;
	}

	public void write(byte a_cData) {
		if (currentPos >= current.length) {
			// We have to build a larger chunk
			current = new byte[Math.min(MAX_CHUNK_SIZE, current.length * 2)];
			currentPos = 0;
			chunks.add(current);
		}
		current[currentPos++] = a_cData;
		size++;
	}
	
	
	public void write(byte [] a_baData) {
		int nOffset = 0;
		// Copy the data, and if we run out of space in the current chunk then we allocate anew
		while (currentPos + (a_baData.length - nOffset) > current.length) {
			int nAmountToCopy = current.length - currentPos;
			System.arraycopy(a_baData, nOffset, current, currentPos, nAmountToCopy);
			nOffset += nAmountToCopy;
			
			current = new byte[Math.min(MAX_CHUNK_SIZE, current.length * 2)];
			currentPos = 0;
			chunks.add(current);
		}
		
		// copy the rest of the data to our current array
		System.arraycopy(a_baData, nOffset, current, currentPos, a_baData.length - nOffset);
		currentPos += a_baData.length - nOffset;		
		size += a_baData.length;
	}
	
	
	public void write(byte [] a_baData, int a_nOffset, int a_nLength) {
		int nOffset = a_nOffset;
		int nLength = a_nLength;
		// Copy the data, and if we run out of space in the current chunk then we allocate anew
		while (currentPos + nLength > current.length) {
			int nAmountToCopy = current.length - currentPos;
			System.arraycopy(a_baData, nOffset, current, currentPos, nAmountToCopy);
			nOffset += nAmountToCopy;
			nLength -= nAmountToCopy;
			
			current = new byte[Math.min(MAX_CHUNK_SIZE, current.length * 2)];
			currentPos = 0;
			chunks.add(current);
		}
		
		// copy the rest of the data to our current array
		System.arraycopy(a_baData, nOffset, current, currentPos, nLength);
		currentPos += nLength;		
		// Size grows by the full requested length even though nLength has been reduced by the
		// loop.
		size += a_nLength;
	}
	
	
	public byte [] toByteArray() {
		byte [] toReturn = new byte [size];
		int nPos = 0;
		
		// All chunks but the last are copied whole, which relies on earlier chunks being full.
		for (int nCntr = 0; nCntr < chunks.size() - 1; nCntr++) {
			byte [] oChunk = chunks.get(nCntr);
			System.arraycopy(oChunk, 0, toReturn, nPos, oChunk.length);
			nPos += oChunk.length;
		}
		// copy the remains of the current chunk
		System.arraycopy(current, 0, toReturn, nPos, currentPos);
		return toReturn;
	}

	
	/**
	 * Copies the bytes from a_nStart (inclusive) to a_nEnd (exclusive).
	 */
	public byte [] copyRange(int a_nStart, int a_nEnd) {
		if (a_nStart < 0) {
			throw new ArrayIndexOutOfBoundsException(a_nStart);
		}
		if (a_nEnd > size) {
			throw new ArrayIndexOutOfBoundsException(a_nEnd);
		}
		if (a_nStart > a_nEnd) {
			// The exception carries the negative range length.
			throw new ArrayIndexOutOfBoundsException(a_nEnd - a_nStart);
		}
		
		// find the first chunk that we start at i.e. we bypass all chunks that this 
		// start couldn't possibly be in
		int nNumChunksToBypass = 0;
		int nStartingChunkOffset = 0;
		for (int nCntr = 0; nCntr < chunks.size(); nCntr++) {
			byte [] oChunk = chunks.get(nCntr);
			if (a_nStart < nStartingChunkOffset + oChunk.length) {
				// the start is somewhere in this chunk
				break;
			}
			nStartingChunkOffset += oChunk.length;
			nNumChunksToBypass++;
		}
		
		byte [] toReturn = new byte [a_nEnd - a_nStart];
		int nOffset = a_nStart;
		// The first chunk is entered at an inner offset and every later one at 0. For example,
		// start 7000 with a 5120 chunk begins 1880 bytes into the second chunk.
		for (int nCntr = nNumChunksToBypass; nOffset < a_nEnd && nCntr < chunks.size(); nCntr++) {
			byte [] oChunk = chunks.get(nCntr);
			int nLength = Math.min((oChunk.length - nOffset + nStartingChunkOffset), a_nEnd - nOffset);
			System.arraycopy(oChunk, nOffset - nStartingChunkOffset, toReturn, nOffset - a_nStart, nLength);
			nOffset += nLength;
			nStartingChunkOffset += oChunk.length;
		}
		
		return toReturn;
	}
	
	
	/**
	 * Returns the content of this array followed by the passed in data.
	 */
	public byte [] concatWith(byte [] a_baData) {
		byte [] toReturn = new byte [size + a_baData.length];
		int nPos = 0;
		
		for (int nCntr = 0; nCntr < chunks.size() - 1; nCntr++) {
			byte [] oChunk = chunks.get(nCntr);
			System.arraycopy(oChunk, 0, toReturn, nPos, oChunk.length);
			nPos += oChunk.length;
		}
		System.arraycopy(current, 0, toReturn, nPos, currentPos);
		System.arraycopy(a_baData, 0, toReturn, nPos + currentPos, a_baData.length);
		return toReturn;
	}
	
	
	/**
	 * Returns the first a_nSize bytes.
	 */
	public byte [] prefix(int a_nSize) {
		// Requesting more bytes than are stored reads past the last chunk.
		byte [] toReturn = new byte[a_nSize];
		int nPos = 0;
		
		int nCntr = 0;		
		while (nPos < a_nSize) {
			byte [] oChunk = chunks.get(nCntr);
			if (a_nSize - nPos > oChunk.length) {
				// we still need more data than this chunk contains
				System.arraycopy(oChunk, 0, toReturn, nPos, oChunk.length);
				nPos += oChunk.length;
			} else {
				// we will need less than this chunk contains
				System.arraycopy(oChunk, 0, toReturn, nPos, a_nSize - nPos);
				nPos = a_nSize;
			}
			nCntr++;
		}		
		return toReturn;
	}
	
	
	/**
	 * Fills the buffer with the bytes starting at a_nOffset and returns the
	 * number of bytes read.
	 */
	public int readAt(byte [] a_baBuffer, int a_nOffset) {
		// The offset must be below the stored length. The return value is smaller than the buffer
		// only when the chunk list runs out.
		int nToRead = a_baBuffer.length;
		int nFill = 0;
		int nChunkOffset = a_nOffset;
		byte [] oChunk = chunks.get(nFill);
		// find the chunk that holds the offset
		while (nChunkOffset >= oChunk.length) {
			nChunkOffset -= oChunk.length;
			nFill++;
			oChunk = chunks.get(nFill);
		}
		
		int nPos = 0;
		// Copies whole chunk remainders while the buffer can take them and finishes with a partial
		// copy.
		while (nToRead >= oChunk.length - nChunkOffset) {
			System.arraycopy(oChunk, nChunkOffset, a_baBuffer, nPos, oChunk.length - nChunkOffset);
			nFill++;
			nToRead -= oChunk.length - nChunkOffset;
			nPos += oChunk.length - nChunkOffset;
			if (nToRead == 0 || nFill >= chunks.size()) {
				return a_baBuffer.length - nToRead;
			}
			oChunk = chunks.get(nFill);
			nChunkOffset = 0;
		}
		
		System.arraycopy(oChunk, nChunkOffset, a_baBuffer, nPos, nToRead);
		return a_baBuffer.length;
	}
	
	
	/**
	 * Write all the content of this ChunkedByteArray to the output stream BUT DO
	 * NOT ACTUALLY RESET/CLEAR THIS CHUNKED ARRAY
	 * 
	 * @param a_oOutput
	 * @throws IOException
	 */
	public void writeTo(OutputStream a_oOutput) throws IOException {
		// The last chunk is written only up to currentPos, because its tail is unused capacity.
		for (int nCntr = 0; nCntr < chunks.size() - 1; nCntr++) {
			a_oOutput.write(chunks.elementAt(nCntr));
		}
		if (currentPos > 0) {
			a_oOutput.write(current, 0, currentPos);
		}
	}
	
	
	/**
	 * Write the specified range of the array to the passed in OutputStream
	 * 
	 * @param a_oOutput
	 * @param a_lOffset
	 * @param a_lLength
	 * @throws IOException
	 */
	public void writeRange(OutputStream a_oOutput, long a_lOffset, long a_lLength) throws IOException {
		if (a_lOffset >= size) {
			return;
		}
		
		int nFill = 0;
		byte [] oChunk = chunks.get(nFill);
		while (a_lOffset >= oChunk.length) {
			a_lOffset -= oChunk.length;
			nFill++;
			oChunk = chunks.get(nFill);
		}
		
		// The offset is now within a chunk, so it fits in an int.
		int nOffset = (int)a_lOffset;
		while (a_lLength > 0) {
			int nAmountToCopy = oChunk.length - nOffset;
			if (nAmountToCopy > a_lLength) {
				// write up to this point and we're done
				a_oOutput.write(oChunk, nOffset, (int)a_lLength);
				break;
			} 
			a_oOutput.write(oChunk, nOffset, nAmountToCopy);
			
			a_lLength -= nAmountToCopy;
			if (a_lLength > 0) {
				nFill++;
				oChunk = chunks.get(nFill);
				nOffset = 0;
			}
		}
	}
	
	
	public int size() {
		return size;
	}
	
	
	/**
	 * Returns the byte at the index as an unsigned value, or -1 past the end.
	 */
	public int unsignedByteAt(int a_nIndex) {
		// Without the size check, an index in the unused tail of the last chunk would return stale
		// bytes.
		if (a_nIndex >= size) {
			return -1;
		}
		
		int nFill = 0;
		byte [] oChunk = chunks.get(nFill);
		while (a_nIndex >= oChunk.length) {
			a_nIndex -= oChunk.length;
			nFill++;
			oChunk = chunks.get(nFill);
		}
		return ((int)oChunk[a_nIndex]) & 0xff;
	}

	
	/**
	 * Returns the byte at the index, or -1 past the end.
	 */
	public byte byteAt(int a_nIndex) {
		if (a_nIndex >= size) {
			// Past the end this returns -1, which is also a valid stored byte value, so callers
			// must check size themselves.
			return -1;
		}
		
		int nFill = 0;
		byte [] oChunk = chunks.get(nFill);
		while (a_nIndex >= oChunk.length) {
			a_nIndex -= oChunk.length;
			nFill++;
			oChunk = chunks.get(nFill);
		}
		return oChunk[a_nIndex];
	}
	
	
	public void readFrom(InputStream a_oInput) throws IOException {
		// keep reading and copying data until the end of stream
		while (true) {
			int nLength = current.length - currentPos;
			int nToRead = a_oInput.read(current, currentPos, nLength);
			if (nToRead <= 0) {
				// we're done
				break;
			}
			
			currentPos += nToRead;
			size += nToRead;
			// A completely filled chunk is followed at once by a new empty one, so current may be
			// empty when the stream ends.
			if (nToRead == nLength) {
				// we need to allocate another chunk to continue reading into
				currentPos = 0;
				current = new byte[Math.min(MAX_CHUNK_SIZE, current.length * 2)];
				chunks.add(current);
			}
		}
	}
	
	
	/**
	 * Removes a_nLength bytes from the end.
	 */
	public void truncate(int a_nLength) {
		// Crosses back at most one chunk boundary. The length must not exceed currentPos plus the
		// previous chunk's length.
		if (currentPos > a_nLength) {
			currentPos -= a_nLength;
		} else if (chunks.size() == 1) {
			currentPos = 0;
		} else {
			int nAmountToRemove = a_nLength - currentPos;
			chunks.remove(chunks.size() - 1);
			current = chunks.get(chunks.size() - 1);
			currentPos = current.length - nAmountToRemove;
		}
		size = size - a_nLength;
	}
	
	
	/**
	 * Overwrites the existing bytes starting at a_lOffset with the passed in data.
	 */
	public void overwrite(byte [] a_baData, long a_lOffset) {
		// Never extends the array; data running past the last chunk is dropped.
		if (a_lOffset >= size) {
			return;
		}
		
		int nFill = 0;
		byte [] oChunk = chunks.get(nFill);
		while (a_lOffset >= oChunk.length) {
			a_lOffset -= oChunk.length;
			nFill++;
			oChunk = chunks.get(nFill);
		}
		
		int nToCopy;
		for (int nCntrOffset = 0; nCntrOffset < a_baData.length; nCntrOffset += nToCopy) {
			// The space left in this chunk decides whether the rest fits or must continue in the
			// next chunk.
			nToCopy = (int)(oChunk.length - a_lOffset);
			if (nToCopy >= a_baData.length - nCntrOffset) {
				System.arraycopy(a_baData, nCntrOffset, oChunk, (int)a_lOffset, a_baData.length - nCntrOffset);
				return;
			} else {
				System.arraycopy(a_baData, nCntrOffset, oChunk, (int)a_lOffset, nToCopy);
			}
			nFill++;
			
			if (nFill >= chunks.size()) {
				break;
			}
			oChunk = chunks.get(nFill);
			a_lOffset = 0;
		}
	}
	
	
	public ByteSource sliceFrom(int a_lOffset) throws PDFException {
		// currentPos marks how much of the last chunk holds data.
		return new ChunkedByteSource(chunks, a_lOffset, currentPos);
	}

	
	public ByteSource slice(long a_lOffset, long a_lLength) throws PDFException {
		return new ChunkedByteSource(chunks, a_lOffset, a_lLength, currentPos);
	}

	
	/**
	 * The chunk is returned without copying, so changes to it change this array.
	 */
	public byte [] getFirstChunk() {
		return chunks.get(0);
	}

	
	/**
	 * Searches backwards from a_nStartOffset for the pattern and returns the
	 * offset where it starts, or -1.
	 */
	public int lastIndexOf(int a_nStartOffset, byte[] a_baPattern) {
		int nOffset = a_nStartOffset;
		if (nOffset >= this.size) {
			return -1;
		}

		int nFill = 0;
		byte[] oChunk = chunks.get(nFill);
		// Walks the chunk list to turn the global offset into a chunk index and an offset inside
		// that chunk.
		while (a_nStartOffset >= oChunk.length) {
			a_nStartOffset -= oChunk.length;
			nFill++;
			oChunk = chunks.get(nFill);
		}
		
		// The pattern is compared from its last byte backwards, so the match returns the offset of
		// its first byte. For example, "EOF" ending at 102 returns 100.
		int nPatternOffset = a_baPattern.length - 1;
		byte cData = oChunk[a_nStartOffset];
		while (true) {
			if	(	cData == a_baPattern[nPatternOffset] ) {
				if	(	--nPatternOffset < 0 ) {
					return nOffset;
				}
			} else if	(	cData == a_baPattern[a_baPattern.length - 1] ) {
				nPatternOffset = a_baPattern.length - 2;
			} else {
				nPatternOffset = a_baPattern.length - 1;
			}

			a_nStartOffset--;
			nOffset--;
			if	(	a_nStartOffset < 0 && nFill == 0 ) {
				return -1;
			}
			
			if	(	a_nStartOffset < 0 ) {
				nFill--;
				oChunk = chunks.get(nFill);
				a_nStartOffset = oChunk.length - 1;
			}
			
			cData = oChunk[a_nStartOffset];
		}
	}

	
	/**
	 * Searches backwards from a_nStartOffset for any of the patterns.
	 */
	public int lastIndexOfAny(int a_nStartOffset, byte[][] a_baPatterns) {
		int nOffset = a_nStartOffset;
		if (nOffset >= this.size) {
			return -1;
		}

		int nFill = 0;
		byte[] oChunk = chunks.get(nFill);
		while (a_nStartOffset >= oChunk.length) {
			a_nStartOffset -= oChunk.length;
			nFill++;
			oChunk = chunks.get(nFill);
		}
		
		int [] cPatternOffsets = new int[a_baPatterns.length];
		byte cData = oChunk[a_nStartOffset];
		while (true) {
			for (int nCntrPattern = 0; nCntrPattern < a_baPatterns.length; nCntrPattern++) {
				if	(	cData == a_baPatterns[nCntrPattern][a_baPatterns[nCntrPattern].length - 1 - cPatternOffsets[nCntrPattern]] ) {
					cPatternOffsets[nCntrPattern]++;
					if	(	cPatternOffsets[nCntrPattern] == a_baPatterns[nCntrPattern].length ) {
						// we have a match for pattern sequence; going backwards, its first byte is here
						return nOffset;
					}
				} else if	(	cData == a_baPatterns[nCntrPattern][a_baPatterns[nCntrPattern].length - 1] ) {
					cPatternOffsets[nCntrPattern] = 1;
				} else {
					cPatternOffsets[nCntrPattern] = 0;
				}
			}
			

			a_nStartOffset--;
			nOffset--;
			if	(	a_nStartOffset < 0 && nFill == 0 ) {
				return -1;
			}
			
			if	(	a_nStartOffset < 0 ) {
				nFill--;
				oChunk = chunks.get(nFill);
				a_nStartOffset = oChunk.length - 1;
			}
			
			cData = oChunk[a_nStartOffset];
		}
	}
	
	
	/**
	 * Searches forwards from a_nStartOffset for any of the patterns and returns
	 * the offset where the first match starts, or -1.
	 */
	public int indexOfAny(int a_nStartOffset, byte[][] a_baPatterns) {
		int nOffset = a_nStartOffset;
		if (nOffset >= this.size) {
			return -1;
		}

		int nFill = 0;
		byte[] oChunk = chunks.get(nFill);
		while (a_nStartOffset >= oChunk.length) {
			a_nStartOffset -= oChunk.length;
			nFill++;
			oChunk = chunks.get(nFill);
		}
		
		// Each pattern keeps its own match progress, so overlapping candidates are tracked
		// independently.
		int [] cPatternOffsets = new int[a_baPatterns.length];
		byte cData = oChunk[a_nStartOffset];
		while (true) {
			for (int nCntrPattern = 0; nCntrPattern < a_baPatterns.length; nCntrPattern++) {
				// Patterns are compared forwards from their first byte; the returned offset is the
				// match start. For example, a 3-byte match ending at 52 returns 50.
				if	(	cData == a_baPatterns[nCntrPattern][cPatternOffsets[nCntrPattern]] ) {
					cPatternOffsets[nCntrPattern]++;
					if	(	cPatternOffsets[nCntrPattern] == a_baPatterns[nCntrPattern].length ) {
						// we have a match for pattern sequence
						return nOffset - (a_baPatterns[nCntrPattern].length) + 1;
					}
				} else if	(	cData == a_baPatterns[nCntrPattern][0] ) {
					cPatternOffsets[nCntrPattern] = 1;
				} else {
					cPatternOffsets[nCntrPattern] = 0;
				}
			}
			

			a_nStartOffset++;
			nOffset++;
			// The search stops at currentPos in the last chunk, never reading its unused tail.
			if	(	nFill == chunks.size() - 1 && a_nStartOffset >= currentPos ) {
				return -1;
			}
			
			if	(	a_nStartOffset >= oChunk.length ) {
				if	(	nFill >= chunks.size() ) {
					return -1;
				}
				nFill++;
				a_nStartOffset = 0;
				oChunk = chunks.get(nFill);
			}
			
			cData = oChunk[a_nStartOffset];
		}
	}
}
