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
	abstract boolean handle (byte[] data, int offset, int length);
		
	/**
	 * Instantiates a new box handler for one box type
	 * 
	 * @param type - the four-character box type as a big-endian int
	 */
	public BoxHandler (int type)
	{
		this.type = type;
	}
	
	/** The box type handled. */
	int type;
}
