package com.solvalio.jpeg2000;

/**
 * Parameters of the JPEG 2000 codestream encoder.
 */
public class EncoderOptions
{
	/** Tiling: tile grid origin and tile size, used when tiled is set. */
	public boolean tiled;
	public int offsetX;
	public int offsetY;
	public int tileWidth;
	public int tileHeight;

	/** Rate allocation: 1 for rate-distortion, fixed allocation or fixed quality. */
	public int flagA;
	public int colorFlag;
	public int flagC;
	/** Fixed allocation matrix (layers x resolutions x 3) used with colorFlag. */
	public int[] colorTable;

	/** Number of quality layers and their rates and distortion ratios. */
	public int numLayers;
	/**
	 * Room for 100 layers; numLayers says how many entries count.
	 */
	public float[] layerRates = new float[100];
	public float[] layerBitsArr = new float[100];

	/** Number of resolution levels. */
	public int numLevels;
	public int codeBlockWidth;
	public int codeBlockHeight;
	public int codeBlockStyle;
	/** Coding style: bit 0 precincts given, bit 1 SOP markers, bit 2 EPH markers. */
	public int codingFlags;
	public int sopFlag;
	public int ephFlag;
	public int progressionOrder;
	/** 1 for the 9-7 irreversible transform. */
	public int irreversible;

	/** Precinct sizes per resolution level, from the highest level down. */
	public int precinctCount;
	/**
	 * 33 slots per dimension, filled from the highest level down; precinctCount says how many are
	 * used.
	 */
	public int[] precinctWidths = new int[33];
	public int[] precinctHeights = new int[33];

	/** Progression order changes. */
	public int numPocs;
	/**
	 * All 32 records exist from the start, so they are filled in place and numPocs counts those in
	 * use.
	 */
	public PocRecord[] pocs = newPocs();

	/** Region of interest: component (-1 = none) and up-shift. */
	public int roiComponent;
	public int roiShift;

	/** Multiple component transform and the custom matrix (numComps x numComps). */
	public int mctFlag;
	public float[] mctMatrix;

	/** Tile-part division: flag, progression letter and whether it is in use. */
	public char hasPalette;
	public char paletteChar;
	public int paletteFlag;

	/** Profile (Rsiz) and the digital-cinema settings. */
	public int profile;
	public int rsizValue;
	public int cinemaMode;
	public int maxBytes;
	public int maxFrameBytes;

	/** Comment written in a COM marker. */
	public char[] comment;
	public int extraInt;

	private static PocRecord[] newPocs()
	{
		PocRecord[] pocs = new PocRecord[32];
		for (int i = 0; i < pocs.length; i++) {
			pocs[i] = new PocRecord();
		}
		return pocs;
	}
}
