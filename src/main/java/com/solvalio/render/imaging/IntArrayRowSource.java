/*
 * Serves pixels from an array holding one component array per pixel, stored row-major, so pixel
 * (x, y) is entry y * width + x; each read copies componentCount values.
 */
package com.solvalio.render.imaging;

public class IntArrayRowSource implements PixelReader {
	private int[][] rows;
	private int width;
	private int componentCount;

	public IntArrayRowSource(int[][] rows, int width, int componentCount) {
		this.rows = rows;
		this.width = width;
		this.componentCount = componentCount;
	}
	
	@Override
	public void readRow(int x, int y, int[] outComps) {
		int index = y * width + x;
		System.arraycopy(rows[index], 0, outComps, 0, componentCount);
	}

	@Override
	public int getComponentCount() {
		return componentCount;
	}
}
