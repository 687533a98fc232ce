/*
 * Static big-endian helpers that pack int, long and 16-bit values into byte arrays and read them
 * back, plus single-byte and variable-length unsigned reads. None of them check offsets beyond
 * Java's own array index checks.
 */
package com.solvalio.jpeg2000;

public class ByteUtil
{

	public static void putInt(byte[] destinationBuffer, int offset, int intValue)
	{
		// The long masks pick one byte each, most significant first, so 0x01020304 is stored as 01
		// 02 03 04.
		destinationBuffer[offset + 0] = (byte)((intValue & 0xff000000l) >> 24);
		destinationBuffer[offset + 1] = (byte)((intValue & 0x00ff0000l) >> 16);
		destinationBuffer[offset + 2] = (byte)((intValue & 0x0000ff00l) >>  8);
		destinationBuffer[offset + 3] = (byte)((intValue & 0x000000ffl) >>  0);
	}
	
	public static void putLong(byte[] destinationBuffer, int offset, long longValue)
	{
		destinationBuffer[offset + 0] = (byte)((longValue & 0xff00000000000000l ) >> 56);
		destinationBuffer[offset + 1] = (byte)((longValue & 0x00ff000000000000l ) >> 48);
		destinationBuffer[offset + 2] = (byte)((longValue & 0x0000ff0000000000l ) >> 40);
		destinationBuffer[offset + 3] = (byte)((longValue & 0x000000ff00000000l ) >> 32);
		destinationBuffer[offset + 4] = (byte)((longValue & 0x00000000ff000000l ) >> 24);
		destinationBuffer[offset + 5] = (byte)((longValue & 0x0000000000ff0000l ) >> 16);
		destinationBuffer[offset + 6] = (byte)((longValue & 0x000000000000ff00l ) >>  8);
		destinationBuffer[offset + 7] = (byte)((longValue & 0x00000000000000ffl ) >>  0);
	}

	public static void putShort(byte[] destinationBuffer, int offset, int shortValue)
	{
		// Only the low 16 bits are stored; any higher bits of shortValue are dropped.
		destinationBuffer[offset + 0] = (byte)((shortValue & 0xff00) >> 8);
		destinationBuffer[offset + 1] = (byte)((shortValue & 0x00ff) >> 0);
	}
	
	public static void putByte(byte[] destinationBuffer, int offset, int shortValue)
	{
		destinationBuffer[offset + 0] = (byte)shortValue;
	}

	public static void fillBytes(byte[] dest, int offset, int value, int count)
	{
		// Writes the bytes of value most significant first, shifting the next one up each round,
		// so after four bytes only zeros remain: 0x11223344 with count 6 gives 11 22 33 44 00 00.
		while (count > 0)
		{
			dest[offset++] = (byte) ((value & 0xff000000) >> 24 & 0xff);
			value <<= 8;
			count--;
		}
	}

	public static int getInt(byte[] bytes, int offset)
	{
		// The result is signed: bytes FF FF FF FF read back as -1.
		return (bytes[offset] & 0xff) << 24 | 
			   (bytes[offset + 1] & 0xff) << 16 | 
			   (bytes[offset + 2] & 0xff) << 8 | 
			   (bytes[offset + 3] & 0xff);
	}
	
	public static long getLong(byte[] bytes, int offset)
	{
		return ((long)(bytes[offset + 0] & 0xff)) << 56 | 
			   ((long)(bytes[offset + 1] & 0xff)) << 48 | 
			   ((long)(bytes[offset + 2] & 0xff)) << 40 | 
			   ((long)(bytes[offset + 3] & 0xff)) << 32 | 
			   ((long)(bytes[offset + 4] & 0xff)) << 24 | 
			   ((long)(bytes[offset + 5] & 0xff)) << 16 | 
			   ((long)(bytes[offset + 6] & 0xff)) <<  8 | 
			   ((long)(bytes[offset + 7] & 0xff)) <<  0;
	}

	public static int getShort(byte[] bytes, int offset)
	{
		// Unlike getInt, the result is unsigned, 0 to 65535.
		return (bytes[offset] & 0xff) << 8 | (bytes[offset + 1] & 0xff);
	}

	public static int getUnsignedByte(byte[] buffer, int offset)
	{
		return buffer[offset] & 0xff;
	}

	public static int getUnsigned(byte[] buffer, int offset, int length)
	{
		// Reads big-endian over length bytes. A length of zero returns 0, and beyond four bytes
		// the earliest bytes shift out of the int.
		int value = 0;

		while (length > 0)
		{
			value = value << 8 | (buffer[offset++] & 0xff);
			length--;
		}

		return value;
	}
	
	public static byte byteAt(int[] source, int index)
	{
		// Treats each int as four big-endian bytes: index 5 reads source[1] with shift 16, which
		// is its second-highest byte.
		int iindex = index / 4;
		int shift = 24 - ((index % 4) * 8);
		 
		return (byte) ((source[iindex] >> shift) & 0xff); 
	}

}
