package com.solvalio.jpeg2000;

/**
 * Array helpers.
 */
final class ArrayUtil
{
	private ArrayUtil()
	{
	}

	/**
	 * Returns the buffer when it holds at least length bytes, else a larger copy of it.
	 */
	static byte[] grow(byte[] buffer, int length)
	{
		if (buffer != null && buffer.length >= length) {
			return buffer;
		}
		// Doubling keeps repeated growth cheap; a null buffer gets exactly length bytes.
		byte[] grown = new byte[Math.max(length, buffer == null ? 0 : buffer.length * 2)];
		if (buffer != null) {
			System.arraycopy(buffer, 0, grown, 0, buffer.length);
		}
		return grown;
	}
}
