package com.solvalio.jpeg2000;

@SuppressWarnings("unused")
public class PacketList
{

	int startX, startY;
	int[] coeffs;
	int width, height;
	int stride;
	int level;
	int count;


	/** Encoding parameters of the rate allocation and tile-part division. */
	/** Maximum size in bytes of one component of a tile (0 = no limit). */
	int maxComponentBytes;
	/** 1 when the layers are allocated by rate-distortion, fixed quality or a fixed matrix. */
	int distortionAllocation;
	int fixedAllocation;
	int fixedQuality;
	/** Fixed layer allocation matrix (layers x resolutions x 3). */
	int[] allocationMatrix;
	/** 1 when tile-parts are divided along the progression. */
	int mode;
	/** Progression letter at which tile-parts are divided ('R', 'L', 'C' or 'P'). */
	byte modeChar;
	/** Position of that letter in the progression order. */
	int modeIndex;

}
