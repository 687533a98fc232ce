package com.solvalio.jb.graphics;

/**
 * Cross-reference entry of an object stored inside an object stream (type 2 entry of an xref
 * stream): the number of the object stream and the index of the object within that stream. The
 * generation of such an object is always 0 and it has no file offset of its own.
 */
public class CompressedXrefEntry extends XrefEntry {

	/** The object number of the object stream holding the object. */
	private final int streamNumber;

	/** The index of the object within the object stream. */
	private final int streamIndex;

	public CompressedXrefEntry(int objectNumber, int streamNumber, int streamIndex) {
		// Generation and file offset are both 0: such an object always has generation 0 and is
		// found through its object stream, not by an offset.
		super(objectNumber, 0, 0);
		this.streamNumber = streamNumber;
		this.streamIndex = streamIndex;
	}

	/**
	 * Gets the object number of the object stream that holds this object.
	 * 
	 * @return the stream number
	 */
	public int getStreamNumber() {
		return streamNumber;
	}

	/**
	 * Gets the index of this object within its object stream.
	 * 
	 * @return the index
	 */
	public int getStreamIndex() {
		return streamIndex;
	}

	/**
	 * Gets the index of this object within its object stream (same as getStreamIndex).
	 * 
	 * @return the index
	 */
	public int getIndex() {
		return streamIndex;
	}
}
