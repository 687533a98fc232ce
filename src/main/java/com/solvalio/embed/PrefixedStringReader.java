package com.solvalio.embed;

import org.apache.poi.util.LittleEndian;

/**
 * reads byte sequences that look like:
 * <p>
 * <li>int length-prefix of the remaining bytes in a segment</li>
 * <li>data starting as a string
 * </p>
 * <p>
 * the length includes a trailing null character, which is not
 * part of the string.
 * </p>
 *
 */
class PrefixedStringReader {
	private int offset;
	private byte[] data;

	/**
	 * read the data from the location
	 */
	public PrefixedStringReader(byte[] data, int offset) {
		// The offset is kept so that getTotalLength and readString read the prefix again at the
		// same place later.
		this.offset=offset;
		// At least four bytes for the prefix plus one more must exist past the offset.
		if (offset+4 >= data.length)
			throw new IllegalArgumentException();
		
		this.data=data;
		
		int length=LittleEndian.getInt(data, offset);
		// The length must fit in the bytes after the prefix; for example, with 40 bytes and offset
		// 28, length must be below 8.
		if (length < 0 || length >= data.length-offset-4)
			throw new IllegalArgumentException();
	}
	
	public int getTotalLength() {
		// Counts the four prefix bytes too; a prefix of 6 gives 10.
		return 4+LittleEndian.getInt(data, offset);
	}
	
	/**
	 * read the string in the platform's default character encoding
	 */
	public String readString() {
		int length=LittleEndian.getInt(data, offset);
		if (length > 0) {
			// The last byte counted by the prefix is the trailing null and is dropped; a length of
			// 1 gives an empty string.
			byte[] buffer=new byte[length-1];
			System.arraycopy(data, offset+4, buffer, 0, buffer.length);
			return new String(buffer);
		}
		
		return ""; //$NON-NLS-1$
	}
}
