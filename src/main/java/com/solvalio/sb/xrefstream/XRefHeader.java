package com.solvalio.sb.xrefstream;

import com.solvalio.sb.indirect.IndirectObject;
import com.solvalio.sb.linear.hint.ObjectSizeList;
import com.solvalio.sb.linear.hint.SharedEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * XRefHeader holds the header values of the object index data, which are
 * written as a bit-stream with fixed field-lengths.
 * 
 * @see BitWriter
 * 
 *
 */
class XRefHeader {

	/** Object number of the first catalog group object, or 0 if there is none */
	private long firstOffset;

	/**
	 * Base byte offset
	 */
	private long baseOffset;

	/** Number of objects in the private and shared groups */
	private long totalSize;

	/** Number of all indexed objects */
	private long entryCount;

	/** Reserved field, always 0 */
	private int reserved = 0;
	
	/** Smallest object offset */
	private long length;


	private int generation;

	/**
	 * privateTableSize is the smallest group size, taken from ObjectIndex's range minimum.
	 * generationWidth is the bit width each relative size is written with.
	 */
	XRefHeader(ObjectSizeList firstObjects, SharedEntry shared,
			long firstByteOffset, long privateTableSize, int generationWidth) {
		List<IndirectObject> objects = firstObjects.getObjects();
		// With an empty catalog group this field is 0. The catalog group then also adds nothing to
		// entryCount.
		this.firstOffset = objects.isEmpty() ? 0 : objects.get(0).getObjectNumber();
		this.baseOffset = firstByteOffset;

		this.totalSize = shared.getSharedGroup().getCount() + shared.getPrivateGroup().getCount();
		// Example: 3 shared, 4 private and 2 catalog objects give totalSize 7 and entryCount 9.
		this.entryCount = totalSize + (objects.isEmpty() ? 0 : objects.size());
		this.length = privateTableSize;
		this.generation = generationWidth;
	}


	/**
	 * Write the object contents, using a BitWriter to ensure values are stored
	 * to specified bit-lengths.
	 * @throws IOException 
	 */
	void writeTo(ByteArrayOutputStream out) throws IOException {
		BitWriter bitW = new BitWriter();
		writeFields(bitW);
		bitW.flushTo(out);
	}

	/**
	 * This method is used to coordinate the order in which the header
	 * elements are written. Also acts as a reminder as to the header's
	 * values when reading the class source.
	 * 
	 * @param bitW
	 */
	void writeFields(BitWriter bitW) {
		// The order and bit widths here set the byte layout of the header, 192 bits or 24 bytes.
		// Values wider than their field are cut to the low bits.
		bitW.writeBits(firstOffset, 32);
		bitW.writeBits(baseOffset, 32);
		bitW.writeBits(totalSize, 32);
		bitW.writeBits(entryCount, 32);
		bitW.writeBits(reserved, 16);
		bitW.writeBits(length, 32);
		bitW.writeBits(generation, 16);
	}


	int getGeneration() {
		return generation;
	}

	long getEntryCount() {
		return entryCount;
	}

}
