package com.solvalio.jpeg2000;

/**
 * One entry of the JP2 channel definition (cdef) box.
 */
public class ChannelDefinition
{
	/** Channel index. */
	short channel;
	/** Channel type: 0 colour, 1 opacity, 2 premultiplied opacity. */
	short type;
	/** Colour the channel is associated with (1-based, 0 = whole image). */
	short association;
}
