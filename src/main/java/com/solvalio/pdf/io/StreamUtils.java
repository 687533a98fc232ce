package com.solvalio.pdf.io;

import com.solvalio.util.LicenseValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Utility functions that read streams into byte arrays.
 *
 */
public class StreamUtils {

	private static final int MAX_CHUNK_SIZE = 2 * 1024 * 1024; // 2MB
	private static final int BUFFER_SIZE = 4096; // 4KB

	/**
	 * Reads all bytes from the input stream and returns them in a byte array.
	 */
	public static byte[] readBytes(InputStream is) throws IOException {
		// The first chunk holds 4096 bytes and later chunks double in size, so small streams need
		// only one small allocation.
		return readChunked(is, BUFFER_SIZE);
	}

	/** Other names of readBytes. */
	public static byte[] readAll(InputStream is) throws IOException {
		return readBytes(is);
	}

	public static byte[] readAllBytes(InputStream is) throws IOException {
		return readBytes(is);
	}

	public static byte[] readFully(InputStream is) throws IOException {
		return readBytes(is);
	}

	/**
	 * Reads a file and returns the bytes.
	 *
	 * @throws IOException
	 *             if an error occurs while reading the file.
	 */
	public static byte[] readFile(File file) throws IOException {
		InputStream is = null;
		try {
			long fileSize = file.length();
			// The array is sized once from the length reported before the file is opened, and the
			// same array is returned however many bytes were actually read.
			byte[] bytes = new byte[(int) fileSize];
			is = new FileInputStream(file);

			// Read in the bytes, limiting how much is requested per read
			int offset = 0;
			int numRead = 0;
			do {
				// Each read asks for the bytes still expected, capped at 2MB. For a 5MB file the
				// requests are 2MB, 2MB and then 1MB, unless a read returns fewer bytes.
				numRead = is.read(bytes, offset, (int) Math.min(fileSize, MAX_CHUNK_SIZE));
				offset += numRead;
				fileSize -= numRead;
			} while (fileSize > 0 && numRead > 0);

			return bytes;
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * Reads the whole stream. The length of the stream is not known, so the
	 * data is read into chunked buffers, the first one sized by the given
	 * hint, and joined at the end.
	 */
	public static byte[] readChunked(InputStream is, int expectedLength) throws IOException {
		int size = 0;

		int currentIdx = 0;
		// A hint of 0 gives a zero-length buffer. A read into it returns 0, so the result is empty
		// and later chunks could never grow past 0 either.
		byte[] currentChunk = new byte[expectedLength];
		Vector<byte[]> chunks = new Vector<byte[]>();
		chunks.add(currentChunk);
		int numRead = is.read(currentChunk);
		while (numRead > 0) {
			currentIdx += numRead;
			size += numRead;

			// Check to see if we need to allocate a new chunk
			if (currentIdx == currentChunk.length) {
				// New chunk is 2x the size of the current one, up to the
				// maximum chunk size
				currentChunk = new byte[Math.min(MAX_CHUNK_SIZE, currentChunk.length * 2)];
				chunks.add(currentChunk);
				// Worked sizes for a hint of 4096: 4096, 8192, 16384 and so on, until each new
				// chunk is 2097152 bytes.
				currentIdx = 0;
			}

			numRead = is.read(currentChunk, currentIdx, currentChunk.length - currentIdx);
		}

		// All chunks except the last are full. The last holds currentIdx bytes, which is 0 when it
		// was added just as the previous chunk filled.
		return joinChunks(chunks, size, currentIdx);
	}

	/**
	 * Reads the stream byte by byte until its end, starting with a buffer of
	 * the expected length.
	 *
	 * @return the bytes read. On a read error, the bytes read up to that
	 *         error are returned.
	 */
	public static byte[] deflateStream(InputStream is, int expectedLength) {
		ChunkedByteArray buffer = new ChunkedByteArray(expectedLength);
		try {
			int byteVal = is.read();
			while (byteVal != -1) {
				buffer.write((byte) byteVal);
				byteVal = is.read();
			}
		} catch (IOException e) {
			// Log the error and keep the partial result
			LicenseValidator.logThrowable(new RuntimeException("Error fully deflating flate stream: returning partial result", e));
		}
		// After an IOException this holds only the bytes read before the error, and the caller
		// cannot tell it is partial.
		return buffer.toByteArray();
	}

	/**
	 * Inflates all available data, starting with a buffer of the given size
	 * and adding larger chunks as needed.
	 */
	public static byte[] inflateChunked(Inflater inflater, int expectedUncompressedSize) throws DataFormatException {
		int len = 0;

		int currentIdx = 0;
		byte[] currentChunk = new byte[expectedUncompressedSize];
		Vector<byte[]> chunks = new Vector<byte[]>();
		chunks.add(currentChunk);
		// Inflater.inflate returns 0 when it needs more input, needs a dictionary or is finished.
		// Only input already given to the inflater is drained.
		int numRead = inflater.inflate(currentChunk);
		while (numRead > 0) {
			currentIdx += numRead;
			len += numRead;

			// Check to see if we need to allocate a new chunk
			if (currentIdx == currentChunk.length) {
				// New chunk is 2x the size of the current one, up to the
				// maximum chunk size
				currentChunk = new byte[Math.min(MAX_CHUNK_SIZE, currentChunk.length * 2)];
				chunks.add(currentChunk);
				currentIdx = 0;
			}

			numRead = inflater.inflate(currentChunk, currentIdx, currentChunk.length - currentIdx);
		}

		return joinChunks(chunks, len, currentIdx);
	}

	/**
	 * Needs every chunk but the last to be completely full, and len to equal their lengths plus
	 * lastChunkLen.
	 */
	private static byte[] joinChunks(Vector<byte[]> chunks, int len, int lastChunkLen) {
		byte[] bytes = new byte[len];
		int outputIdx = 0;
		// Example: full chunks of 4096 and 8192 plus 100 bytes used in a 16384 chunk give len
		// 12388 and a final copy of 100 bytes.
		for (int i = 0; i < chunks.size() - 1; i++) {
			byte[] chunk = chunks.get(i);
			System.arraycopy(chunk, 0, bytes, outputIdx, chunk.length);
			outputIdx += chunk.length;
		}
		// The last chunk isn't fully used, only pull what it needs
		System.arraycopy(chunks.get(chunks.size() - 1), 0, bytes, outputIdx, lastChunkLen);

		return bytes;
	}
}
