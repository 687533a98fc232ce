/*
 * Fills the grid in reading order, one row per sheet side, with page x + 1 + y * rows * columns at
 * row y, column x and null past the last page.
 */
package com.solvalio.booklet;

import java.awt.Dimension;

public class SequentialGridLayout implements SheetLayout {

	private Page[][] pages;
	private Dimension pageSize;

	public SequentialGridLayout(int pageCount, int rows, int columns) {
		fillPages(pageCount, rows, columns);
		this.pageSize = new Dimension(columns, rows);
	}

	private void fillPages(int pageCount, int rows, int columns) {
		int pageSize = rows * columns;
		this.pages = new Page[(int) Math.ceil( (double) pageCount / pageSize)][pageSize];

		for (int y = 0; y < this.pages.length; y++) {
			for (int x = 0; x < this.pages[y].length; x++) {
				// For 5 pages on a 2 x 2 grid there are 2 rows: 1 2 3 4 and 5 - - -.
				int pageNumber = x + 1 + y * pageSize;
				if (pageNumber <= pageCount)
					this.pages[y][x] = new Page(pageNumber);
				else
					this.pages[y][x] = null;
			}
		}
	}

	@Override
	public int getRowCount() {
		return this.pages.length;
	}

	@Override
	public Page[] getRow(int rowNumber) {
		return this.pages[rowNumber];
	}

	@Override
	public Dimension getPageSize() {
		return this.pageSize;
	}

}
