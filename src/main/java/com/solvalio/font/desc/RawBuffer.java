/*
 * Public mutable holder for a typed byte array and its positions.
 */
package com.solvalio.font.desc;

public class RawBuffer {
	public int type;
	public byte[] data;
	public int offset;
	public int start;
	public int end;
}
