/*
 * Places pages on a grid in pairs of rows: an even-indexed row takes the odd numbers of a block of
 * 2 * rows * columns pages, the next row takes the even ones, and getRow sends every second row
 * through PageSizes.reverseRows.
 */
package com.solvalio.booklet;

import java.awt.Dimension;

public class AlternatingGridLayout implements SheetLayout {

	private Page[][] pages;
	private Dimension pageSize;

	public AlternatingGridLayout(int pageCount, int rows, int columns) {
		fillPages(pageCount, rows, columns);
		this.pageSize = new Dimension(columns, rows);
	}

	private void fillPages(int pageCount, int rows, int columns) {
		int sheetSize = rows * columns;
		// For 5 pages on a 1 x 2 grid, ceil(5 / 2 / 2) gives 2 pairs of rows, filled as 1 3, 2 4,
		// 5 -, - -.
		int sheetCount = (int) Math.ceil( (double) pageCount / sheetSize / 2);
		this.pages = new Page[sheetCount * 2][sheetSize];

		for (int y = 0; y < this.pages.length; y++) {
			int pageNumber = ( ( (y + 1) % 2 == 0) ? 2 + sheetSize * (y - 1) : 1 + sheetSize * y);
			for (int x = 0; x < this.pages[y].length; x++) {
				if (pageNumber <= pageCount)
					this.pages[y][x] = new Page(pageNumber);
				else
					this.pages[y][x] = null;
				pageNumber += 2;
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
