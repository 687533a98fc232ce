/*
 * Holds a run of bytes and whether they are table codes or raw low bytes.
 */
package com.solvalio.font.embed;

public class EncodedSegment {	
	public static final int SINGLE_BYTE = 0x00;
	public static final int MULTI_BYTE = SINGLE_BYTE + 1;
	public byte[] bytes;
	public int type;
	
	public EncodedSegment(byte[] bytes, int type) {
		super();
		this.bytes = bytes;
		this.type = type;
	}

	public int getType() {
		return type;
	}
	public byte[] getBytes() {
		return bytes;
	}	
}
