/*
 * Builds one row per page, each filling every grid cell with its own Page object for that number,
 * so page 2 on a 2 x 2 grid appears four times.
 */
package com.solvalio.booklet;

import java.awt.Dimension;

public class RepeatedPageLayout implements SheetLayout {

	private Page[][] pages;
	private Dimension pageSize;

	public RepeatedPageLayout(int pageCount, int rows, int columns) {
		fillPages(pageCount, rows, columns);
		this.pageSize = new Dimension(columns, rows);
	}

	private void fillPages(int pageCount, int rows, int columns) {
		// No blank cells are added, and zero pages give an empty table.
		this.pages = new Page[pageCount][rows * columns];

		for (int y = 0; y < this.pages.length; y++) {
			for (int x = 0; x < this.pages[y].length; x++) {
				this.pages[y][x] = new Page(y + 1);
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
