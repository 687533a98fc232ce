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
	public void readAt(byte[] b, long offset) throws IOException;
	
	/**
	 * Reads this entire stream into b.
	 */
	public void readFully (byte [] b) throws IOException;
	
	/**
	 * Closes this data source.
	 */
	public void close ();
	
	/**
	 * Returns an InputStream that directly reads from this source from start for length bytes
	 * @param start	The starting position within this source.
	 * @param length	The number of bytes to read from this source.
	 * @return	An InputStream that will read from the given range in this source.
	 */
	public InputStream getInputStream (long start, long length);
}
