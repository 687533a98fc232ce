/*
 * Fills one row per sheet side by taking page numbers down the stack: column x of row y holds page
 * y + 1 + x * numSheets, with null past the last page.
 */
package com.solvalio.booklet;

import java.awt.Dimension;

public class GridLayout2 implements SheetLayout {

	private Page[][] pages;
	private Dimension pageSize;

	public GridLayout2(int pageCount, int rows, int columns) {
		fillPages(pageCount, rows, columns);
		this.pageSize = new Dimension(columns, rows);
	}

	private void fillPages(int pageCount, int rows, int columns) {
		int pageSize = rows * columns;
		int numSheets = (int) Math.ceil( (double) pageCount / pageSize);
		this.pages = new Page[numSheets][pageSize];

		for (int y = 0; y < this.pages.length; y++) {
			for (int x = 0; x < this.pages[y].length; x++) {
				// For 5 pages on a 1 x 2 grid, numSheets is 3 and the rows are 1 4, 2 5, 3 -.
				int pageNumber = y + 1 + x * numSheets;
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
