package com.solvalio.jpeg2000;

/**
 * BoxHandler is a box handling base class for the boxes found in a JP2 file
 */
public abstract class BoxHandler 
{
	/**
	 * Process a box when found in a JP2 file
	 * 
	 * @param data - source data
	 * @param offset - offset in source
	 * @param length - length of box to process
	 * @return true if successful in processing the box, false otherwise
	 */
	abstract boolean process (byte[] data, int offset, int length);
		
	/**
	 * Instantiates a new box handler given a specific size
	 * 
	 * @param size - buffer size
	 */
	public BoxHandler (int size)
	{
		// The size is only stored here; nothing in this class reads it.
		bufferSize = size;
	}
	
	/** The buffer size. */
	int bufferSize;
}
