/*
 * Reads one pixel's components at (x, y) into outComps and reports the component count.
 */
package com.solvalio.render.imaging;

public interface PixelReader {
	public void readRow(int x, int y, int[] outComps);
	public int getComponentCount();

}
