/*
 * Contract for layouts that take a sheet side and shift rows by offsets.
 */
package com.solvalio.booklet;

public interface SheetArrangement {

	public enum Side{LEFT, RIGHT}

	public void setSide(Side side);
	public double getOffset(int rowNumber, double offset);
	public double getOffset(Page p, double offset);
	public int getSideCount();

}
