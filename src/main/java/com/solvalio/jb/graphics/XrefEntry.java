package com.solvalio.jb.graphics;

import java.text.DecimalFormat;

/**
 * The Class XrefEntry. implements Comparable<XrefEntry>
 */
public class XrefEntry implements Comparable<XrefEntry> {

	/** The object number. */
	protected int objectNumber;

	/** The generation. */
	protected int generation;

	/** The offset. */
	protected long offset;

	/** The Constant offsetFormat. */
	public static final DecimalFormat offsetFormat = new DecimalFormat("0000000000"); //$NON-NLS-1$

	/** The Constant generationFormat. */
	protected static final DecimalFormat generationFormat = new DecimalFormat("00000"); //$NON-NLS-1$

	public XrefEntry(int objectNumber, int generation, long filePtr) {
		this.objectNumber = objectNumber;
		this.generation = generation;
		this.offset = filePtr;
	}

	/**
	 * Orders by object number only; entries that differ only in generation or offset compare as
	 * equal.
	 */
	public int compareTo(XrefEntry o) {
		if (getObjectNumber() < o.getObjectNumber())
			return -1;
		if (getObjectNumber() > o.getObjectNumber())
			return 1;
		return 0;
	}
	
	/**
	 * Gets the offset.
	 * 
	 * @return the offset
	 */
	public long getOffset() {
		return offset;
	}

	/**
	 * Gets the object number.
	 * 
	 * @return the object number
	 */
	public int getObjectNumber() {
		return objectNumber;
	}

	/**
	 * Gets the generation.
	 * 
	 * @return the generation
	 */
	public int getGeneration() {
		return generation;
	}

	/**
	 * Returns xref entry with added offset.
	 * 
	 * @param offsetToAdd
	 *            the offset to add
	 * @return the string
	 */
	public String formatWithOffset(long offsetToAdd) {
		return new StringBuilder().append(offsetFormat.format(offset + offsetToAdd)).append(" ") //$NON-NLS-1$
				.append(generationFormat.format(generation)).append(" n \n").toString(); //$NON-NLS-1$
	}

}
