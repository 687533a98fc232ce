package com.solvalio.pdf.source;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface to a data source that provides random access to the PDF document data.
 * 
 *
 */
public interface RandomAccessSource {
	/**
	 * Reads a single byte of data.
	 * 
	 * @param pos The position of the byte.
	 * 
	 * @return the byte.
	 */
	public int readByte(long pos) throws IOException;
	
	/**
	 * Read from the source into a buffer.
	 * 
	 * @param pos position in the source to read from
	 * @param buf destination buffer where data should be placed
	 * @param off offset into buffer where data will be read to
	 * @param len number of bytes to read
	 * 
	 * @return Actual number of bytes read.
	 * @throws IOException
	 */
	public int read(long pos, byte[] buf, int off, int len) throws IOException;
	
	/**
	 * Returns the length of the data source.
	 */
	public long length() throws IOException;
	
	/**
	 * Writes the data source to an OutputStream.
	 */
	public void writeTo(OutputStream ostream) throws IOException;
	
	/**
	 * Writes a section of the data source to an OutputStream.
	 */
	public void writeRange(OutputStream ostream, long start, long len) throws IOException;

	/**
	 * Reads from this source at a specific offset.
	 */
	public default void readAt(byte[] b, long offset) throws IOException {
		int done = 0;
		while (done < b.length) {
			int n = read(offset + done, b, done, b.length - done);
			if (n <= 0)
				throw new java.io.EOFException();
			done += n;
		}
	}
	
	/**
	 * Reads this entire stream into b.
	 */
	public default void readFully (byte [] b) throws IOException {
		readAt(b, 0);
	}

	/**
	 * Writes buf into the source at the given position.
	 */
	public void writeAt(byte[] buf, long position) throws IOException;

	/** Other name of writeAt. */
	public default void writeBytes(byte[] buf, long position) throws IOException {
		writeAt(buf, position);
	}

	/**
	 * Adds buf at the end of the source.
	 */
	public void append(byte[] buf) throws IOException;

	/**
	 * Other name of length().
	 */
	public default long getLength() throws IOException {
		return length();
	}
	
	/**
	 * Closes this data source.
	 */
	public void close ();
	
	/**
	 * Returns an InputStream that directly reads from this source from start through end
	 * @param start	The starting position within this source.
	 * @param length	The position of the last byte to read (inclusive).
	 * @return	An InputStream that will read from the given range in this source.
	 */
	public InputStream getInputStream (long start, long length);
}
