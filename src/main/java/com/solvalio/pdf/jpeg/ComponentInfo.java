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

	/** Layout of the component in an MCU of the current scan. */
	public int blocksPerMcuH;
	public int blocksPerMcuV;
	public int blocksPerMcu;
	/** Sample width of the component in one MCU. */
	public int mcuRowStride;
	/** Blocks in the last MCU column and row (partial MCUs at the image edge). */
	public int lastMcuWidth;
	public int lastMcuHeight;
	/** Size in blocks padded to whole MCUs. */
	public int paddedWidth;
	public int paddedHeight;
	/** False when the component is not needed for the output. */
	public boolean componentNeeded = true;
	/** Size of the output of one block's inverse DCT. */
	public int dctHScaledSize = 8;
	/**
	 * Both default to 8, the full block size, so an unscaled decode needs no setup.
	 */
	public int dctVScaledSize = 8;
	/** Multiplier table of the inverse DCT. */
	public DctTables.QuantTable dctTable;
}
