/*
 * Contract for reading pages row by row with a grid size.
 */
package com.solvalio.booklet;

import java.awt.Dimension;

public interface SheetLayout {
	
	public int getRowCount();
	public Page[] getRow(int rowNumber);
	public Dimension getPageSize();
}
