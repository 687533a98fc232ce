/*
 * Collects header values through its setters and writes them with writeTo as one bit-packed block,
 * in the fixed order of writeFields: 32 bits for offsets and lengths, 16 bits for widths, flags
 * and type values. Values must be set before writeTo is called. Any field never set is written as
 * 0, except typeWidth (default 2) and typeValue (default 1).
 */
package com.solvalio.sb.xrefstream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * XRefStreamEntry holds the header values of the page data, which are
 * written as a bit-stream with fixed field-lengths. It coordinates the order
 * and bit lengths in which the values are written.
 * 
 * @see BitWriter
 * 
 *
 */
class XRefStreamEntry {

	private long objectOffset;
	private long streamLength;
	private int streamFlags;
	
	private long firstOffset;
	private int firstCount;
	

	private long secondOffset; 
	private int secondFlags;
	private long thirdOffset;
	private int thirdFlags;
	
	private int fourthFlags;
	private int fifthFlags;
	/**
	 * Also read through getTypeWidth by the builder's padding step, which writes one zero field of
	 * this width per shared object index.
	 */
	private int typeWidth = 2;
	
	private int typeValue = 1;

	
	void setObjectOffset(long objectOffset) {
		this.objectOffset = objectOffset;
	}

	void setStreamLength(long streamLength) {
		this.streamLength = streamLength;
	}

	void setStreamFlags(int streamFlags) {
		this.streamFlags = streamFlags;
	}

	void setFirstOffset(long firstOffset) {
		this.firstOffset = firstOffset;
	}

	void setFirstCount(int secondOffset) {
		this.firstCount = secondOffset;
	}

	void setSecondOffset(long thirdOffset) {
		this.secondOffset = thirdOffset;
	}

	void setSecondFlags(int thirdOffset) {
		this.secondFlags = thirdOffset;
	}

	void setThirdOffset(long fourthOffset) {
		this.thirdOffset = fourthOffset;
	}

	void setThirdFlags(int fourthOffset) {
		this.thirdFlags = fourthOffset;
	}

	void setFourthFlags(int fifthOffset) {
		this.fourthFlags = fifthOffset;
	}

	void setFifthFlags(int streamIndexLength) {
		this.fifthFlags = streamIndexLength;
	}
	
	
	void setTypeWidth(int index) {
		this.typeWidth = index;
	}

	void setTypeValue(int value) {
		this.typeValue = value;
	}

	
	/**
	 * A fresh BitWriter makes the block start byte-aligned, and the widths sum to 5×32 + 8×16 =
	 * 288 bits, so it is always exactly 36 bytes.
	 */
	void writeTo(ByteArrayOutputStream out) throws IOException {
		BitWriter bitW = new BitWriter();
		writeFields(bitW);
		bitW.flushTo(out);
	}
	
	private void writeFields(BitWriter bitW) {
		// Only the low-order bits of each value are written, so an objectOffset of 2^32 + 5 would
		// come out as 5.
		bitW.writeBits(objectOffset, 32);
		bitW.writeBits(streamLength, 32);
		bitW.writeBits(streamFlags, 16);
		
		bitW.writeBits(firstOffset, 32);
		bitW.writeBits(firstCount, 16);
		
		bitW.writeBits(secondOffset, 32);
		bitW.writeBits(secondFlags, 16);
		
		bitW.writeBits(thirdOffset, 32);
		bitW.writeBits(thirdFlags, 16);
		
		bitW.writeBits(fourthFlags, 16);
		bitW.writeBits(fifthFlags, 16);
		
		bitW.writeBits(typeWidth, 16);
		
		bitW.writeBits(typeValue, 16);
		
	}


	long getObjectOffset() {
		return objectOffset;
	}

	int getStreamFlags() {
		return streamFlags;
	}

	long getFirstOffset() {
		return firstOffset;
	}

	int getFirstCount() {
		return firstCount;
	}

	int getFourthFlags() {
		return fourthFlags;
	}

	int getFifthFlags() {
		return fifthFlags;
	}

	public int getTypeWidth() {
		return typeWidth;
	}

}
