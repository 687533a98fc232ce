/*
 * Holds one tile component's bounds, its resolution grids and its sample array, and prints a fixed
 * debug summary of them.
 */
package com.solvalio.jpeg2000;

public class CodeBlockBounds
{
	int x0, y0;
	int x1, y1;
	
	int numResolutions;
	int numBands;
	
	CodeBlockGrid[] resolutions;
	/**
	 * Samples are stored row by row with a stride of x1 - x0, and IdwtFilter.inverseTransform
	 * reads and rewrites them in place.
	 */
	int[] data;
	int dataLength;
	
	/**
	 * Reads resolutions[0] down to its first code block and reads data up to index 4004, so both
	 * must be at least that large or an exception is thrown.
	 */
	public void dump(String indent)
	{
		System.out.println(indent + "opj_tcd_tilecomp_t:");
		String newIndent = indent + "\t";
		if (resolutions != null)
		{
			System.out.println(newIndent + "res[0].bands[0].numbps: " + resolutions[0].bands[0].numBitPlanes);
			System.out.println(newIndent + "res[0]...numbps: " + resolutions[0].bands[0].precincts[0].codeBlocks[0].numBitPlanes);
		}
		if (data != null)
		{
			System.out.println(newIndent + "data[0],5:  " + data[0] + " " + data[1] + " " + data[2] + " " + data[3] + " " + data[4]);
			System.out.println(newIndent + "data[5],5:  " + data[5] + " " + data[6] + " " + data[7] + " " + data[8] + " " + data[9]);
			System.out.println(newIndent + "data[40],5: " + data[40] + " " + data[41] + " " + data[42] + " " + data[43] + " " + data[44] + " ");
			System.out.println(newIndent + "data[4000],5: " + data[4000] + " " + data[4001] + " " + data[4002] + " " + data[4003] + " " + data[4004] + " ");			
		}
		else
		{
			System.out.println(newIndent + "data - null");
		}
	}

}
