/*
 * Holds the coding parameters of a tiled image: the tile grid, per-tile coding settings, header
 * and packet byte arrays, and a bit buffer and packet list created with each instance.
 */
package com.solvalio.jpeg2000;

public class TileInfo
{
	short tileIndex;
	/**
	 * Origin of the tile grid. Together with tileDx, tileDy and the tile counts, the grid ends at
	 * tileX0 + numTilesX * tileDx, as ImageData.computeComponentBounds uses it.
	 */
	int tileX0;
	int tileY0;
	int tileDx;
	int tileDy;
	
	String name;

	/**
	 * Number of tiles in the x-direction
	 */
	int numTilesX;
	int numTilesY;
	
	byte[] headerBytes;
	
	int numComponents;
	int numLayers;

	int progressionOrder;
	
	int codingStyle;
	
	byte[] packetData;
	byte[] sizeData;
	
	int headerFlags;
	int codeBlockStyle;
	int guardBits;
	
	TileCodingParams[] tileComponents;

	BitBuffer bitBuffer = new BitBuffer();
	PacketList packetList = new PacketList();
	int tileCount;

	/**
	 * Reads tileComponents[0].bands[0].stepSizes[0] directly and, when present, the first five
	 * cstrIndex entries.
	 */
	public void dump(String indent)
	{
		System.out.println(indent + "cp:");
		indent += "\t";
		System.out.println(indent + "tx0: " + tileX0 + ", ty0: " + tileY0 + ", tdx: " + tileDx + ", tdy: " + tileDy);
		System.out.println(indent + "tcps[0]...stepsizes[0]: " + tileComponents[0].bands[0].stepSizes[0].y + ","
				+ tileComponents[0].bands[0].stepSizes[0].x);
		if (tileComponents != null && tileComponents[0].cstrIndex != null)
		{
			System.out.println(indent + "tcps[0].m_data,5: " + 
					tileComponents[0].cstrIndex[0] + "," +
					tileComponents[0].cstrIndex[1] + "," +
					tileComponents[0].cstrIndex[2] + "," +
					tileComponents[0].cstrIndex[3] + "," +
					tileComponents[0].cstrIndex[4]);
		} else
			System.out.println(indent + "tcps.m_data: null");
	}

	/** Profile and extension bits of the Rsiz field. */
	int profile;

}
