package com.solvalio.pdf.jpeg;

/**
 * One colour component of a JPEG frame: its id, sampling factors, table choice and block geometry.
 */
public class ComponentInfo {
	public int id;
	public int index;
	public int hSamp;
	public int vSamp;
	public int quant;
	public int dcTable;
	public int acTable;
	public int widthInBlocks;
	public int heightInBlocks;
	public int blockWidth;
	public int blockHeight;
	public boolean active;
}
