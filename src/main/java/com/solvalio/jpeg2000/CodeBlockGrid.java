/*
 * Describes one resolution level: its bounds, counts, level number and three band records, which
 * the constructor creates.
 */
package com.solvalio.jpeg2000;

@SuppressWarnings("unused")
public class CodeBlockGrid
{

	int x0, y0;
	int x1, y1;
	int precincts;
	int bandCount;
	int level;
	BandInfo[] bands = new BandInfo[3];
	
	public CodeBlockGrid() {

		bands[0] = new BandInfo();
		bands[1] = new BandInfo();
		bands[2] = new BandInfo();
	}

}
