package com.solvalio.jpeg2000;

public class TransformMatrix
{
	int numTilesX;
	int numTilesY;
	int numComponents;
	int tileIndex;
	int numTiles;
	CodeBlockBounds[] tiles;
	
	@SuppressWarnings("unused")
	int step;
	@SuppressWarnings("unused")
	double rate;
	/**
	 * Fixed at 100 entries, regardless of how many tiles there are.
	 */
	double[] weights = new double[100];
	int precision;
	
	/**
	 * Needs tiles[0] to be set, or it throws.
	 */
	public void dump(String indent)
	{
		System.out.println(indent + "tcd_image:");
		String newIndent = indent + "\t";
		System.out.println(newIndent + "tcd_tile:");
		newIndent += "\t";
		tiles[0].dump(newIndent);
	}
	

	/** Number of components the colour transform works on, and their sample rows. */
	int size;
	ComponentRow[] rows;

	/** The samples of one component. */
	static class ComponentRow
	{
		int[] values;
	}
}
