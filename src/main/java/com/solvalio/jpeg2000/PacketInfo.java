package com.solvalio.jpeg2000;

/**
 * Positions of one tile-part in the codestream.
 */
public class PacketInfo
{
	/** Offset of the SOT marker. */
	long sotOffset;
	/** Offset just past the tile-part header. */
	long dataStart;
	/** Offset just past the tile-part data. */
	long dataEnd;
}
