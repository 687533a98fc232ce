/*
 * Holds offsets, a length and counts, together with arrays of CstrEntry segments and
 * TileIndexEntry records.
 */
package com.solvalio.jpeg2000;

public class CstrIndex
{
	 long offsetA;
	 long offsetB;
	 long length;
	 int count;
	 CstrEntry[] segments;
	 
	 int index;
	 int total;
	 TileIndexEntry[] entries;
}
