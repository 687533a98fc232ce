package com.solvalio.jpeg2000;

/**
 * Colour information read from the JP2 header: ICC profile, channel definitions and palette.
 */
public class ColourSpecification
{
	/**
	 * These references stay null until assigned, so a missing profile, cdef or palette must be
	 * allowed for.
	 */
	byte[] iccProfile;
	ChannelDefinitions channelDef;
	Palette paletteDef;
	/** Set once a colr box has been read. */
	boolean colourRead;
}
