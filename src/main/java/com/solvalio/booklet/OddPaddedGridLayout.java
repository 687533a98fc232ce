/*
 * Lays pages down the stack, page y + 1 + x * numSheets at row y, column x, and sends every second
 * row through PageSizes.reverseRows.
 */
package com.solvalio.booklet;

import java.awt.Dimension;

public class OddPaddedGridLayout implements SheetLayout {

	private Page[][] pages;
	private Dimension pageSize;

	public OddPaddedGridLayout(int pageCount, int rows, int columns) {
		fillPages(pageCount, rows, columns);
		this.pageSize = new Dimension(columns, rows);
	}

	private void fillPages(int pageCount, int rows, int columns) {
		int pageSize = rows * columns;
		int numSheets = (int) Math.ceil( (double) pageCount / pageSize);
		
		// Rounds the row count up to even so each direct row is followed by a reversed one; 5
		// pages on a 1 x 2 grid give 4 rows: 1 5, 2 -, 3 -, 4 -. A single page keeps one row.
		if(pageCount > 1 && numSheets % 2 != 0)
			numSheets++;
		
		this.pages = new Page[numSheets][pageSize];

		for (int y = 0; y < this.pages.length; y++) {
			for (int x = 0; x < this.pages[y].length; x++) {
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
		if ( (rowNumber + 1) % 2 == 0) { // Even page
			return PageSizes.reverseRows(this.pages[rowNumber], (int) this.pageSize.getWidth(), (int) this.pageSize.getHeight());
		} else {
			return this.pages[rowNumber];
		}
	}

	@Override
	public Dimension getPageSize() {
		return this.pageSize;
	}

}
