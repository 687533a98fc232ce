package com.solvalio.jpeg2000;

/**
 * Index of one tile in the codestream: its tile-parts and the marker segments found in them.
 */
public class TileIndexEntry
{
	int tileNumber;
	/** Number of tile-parts announced for the tile (0 when not known). */
	int tilePartCount;
	/** Index of the tile-part being read. */
	int tilePartIndex;
	int packetCapacity;
	/** Positions of each tile-part. */
	PacketInfo[] packets;

	/** Marker segments of the tile. */
	int entryCount;
	int entryCapacity;
	CstrEntry[] entries;
}
