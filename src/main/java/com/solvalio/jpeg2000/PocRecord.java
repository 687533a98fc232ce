package com.solvalio.jpeg2000;

/**
 * Plain field holder with no behavior of its own. Every field starts at zero until it is set
 * directly within the package.
 */
public class PocRecord
{
	int tileWidth, tileHeight;
	int tileX0, tileY0;
	int imageX1, imageY1;
	int numComponents;
	int precision;
	int signed;
	int cblkWidth;
	String codeName;
	int progressionOrder;
	int cblkHeight;
	int layers;
	int mctFlag;
	int roiShift;
	int qcdStyle;
	int guardBits;
	int numLevels;
	int numPrecincts;
	int prcWidth, prcHeight;
	int subsampleX, subsampleY;
	int compIndex;
	int bitDepth;
	int qcdStepCount;
	int ccbInfo;
	int markerLength;
	int sizeX,sizeY;
	int maxLevel;
	int quantStyle;
	int offset;
	int aux;
	int extra;


	/** Progression change bounds: first resolution/component, end layer, end resolution/component. */
	int resStart;
	int compStart;
	int layerEnd;
	int resEnd;
	int compEnd;
	/** Loop counts of the progression per kind of item. */
	int componentCount;
	int layerCount;
	int precinctCount;
	int resolutionCount;
	/** Tile number (1-based) the progression change applies to. */
	int pocIndex;
	/** Progression order used by the packet iterator. */
	int tag;

}
