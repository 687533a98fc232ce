/*
 * Orders pages into blocks of 8 * columns pages in booklet order, kept as a table of two-page
 * rows, and getRow joins table rows into four-page 2 x 2 sheet sides whose first two pages are
 * turned 180 degrees.
 */
package com.solvalio.booklet;

import java.awt.Dimension;

public class BookletLayout implements SheetLayout, SheetArrangement {

	private Page[][] pages;
	private int columns;

	public BookletLayout(int pageCount, int columns) {
		// Doubled, so each block spans 4 * this.columns pages.
		this.columns = columns * 2;
		fillPages(pageCount, this.columns);
	}

	private void fillPages(int pageCount, int columns) {
		int rows = (int) Math.ceil( (double) pageCount / 4);
		int bookletSide = 4 * columns;
		int sheets = (int) Math.ceil( (double) pageCount / bookletSide);

		this.pages = new Page[rows * 2][2];

		for (int sheetNumber = 0; sheetNumber < sheets; sheetNumber++) {
			// Number of columns in this booklet; the last one may have fewer
			int numCols = (int) Math.min(Math.ceil( (pageCount - sheetNumber * bookletSide) / 4.0), (double) columns);

			for (int y = 0; y < numCols * 2; y++) {
				Page leftPage = null;
				Page rightPage= null;
				// For 8 pages and columns 1, one block with numCols 2 fills rows [8,1], [2,7],
				// [6,3], [4,5]: outer pages pair with inner ones, and odd rows swap the two sides.
				int leftPageNumber = numCols * 4 - y + sheetNumber * bookletSide;
				if (leftPageNumber <= pageCount)
					leftPage = new Page(leftPageNumber);

				int rightPageNumber = y + 1 + sheetNumber * bookletSide;
				if (rightPageNumber <= pageCount)
					rightPage = new Page(rightPageNumber);


				// Each block takes 2 * numCols rows, which together fill all 2 * ceil(pageCount /
				// 4) table rows.
				int row = y + sheetNumber * bookletSide / 2;

				if (row % 2 == 0) {
					this.pages[row][0] = leftPage;
					this.pages[row][1] = rightPage;
				} else {
					this.pages[row][0] = rightPage;
					this.pages[row][1] = leftPage;
				}
			}
		}
	}

	@Override
	public int getRowCount() {
		return this.pages.length / 2;
	}

	@Override
	public Page[] getRow(int rowNumber) {
		//Make a proxy number for the regular layout
		int r = 4 * (rowNumber / 2) + (rowNumber % 2);

		Page[] rowpages = new Page[4];

		// Row numbers 0, 1, 2, 3 map to r 0, 1, 4, 5; for 8 pages row 0 gives [5,4,8,1] and row 1
		// gives [3,6,2,7], the first two turned.
		if ( (r + 1) % 2 == 0) {
			rowpages[0] = this.getPage(r + 1, 1);
			// The rotation stays on the Page object in the table after this call returns.
			this.rotate(rowpages[0]);
			rowpages[1] = this.getPage(r + 1, 0);
			this.rotate(rowpages[1]);
			rowpages[2] = this.getPage(r, 0);
			rowpages[3] = this.getPage(r, 1);
		} else {
			rowpages[0] = this.getPage(r + 3, 1);
			this.rotate(rowpages[0]);
			rowpages[1] = this.getPage(r + 3, 0);
			this.rotate(rowpages[1]);
			rowpages[2] = this.getPage(r, 0);
			rowpages[3] = this.getPage(r, 1);
		}
		
		return rowpages;
	}

	private void rotate(Page p){
		if (p != null)
			p.setRotation(180);
	}
	
	/**
	 * Yields null for rows past the end of the table, as when r + 3 falls beyond an incomplete
	 * last block.
	 */
	private Page getPage(int row, int col){
		if (row < this.pages.length && col < this.pages[row].length)
			return this.pages[row][col];
		else
			return null;
	}
	
	@Override
	public Dimension getPageSize() {
		return new Dimension(2,2 );
	}

	@Override
	public double getOffset(int rowNumber, double offset) {
		int size = this.columns * 2;
		// Integer halving: with columns 1, size is 4, so rows 0 to 3 give 1, 1, 0, 0 times offset,
		// restarting each block.
		return ( (size - (rowNumber % size  + 1)) / 2) * offset;
	}

	@Override
	public void setSide(Side side) {
		// Side does not apply to this layout
	}

	@Override
	public double getOffset(Page p, double offset) {
		int index = PageSizes.indexOf(this.pages, p);
		if (index != -1)
			return getOffset(index, offset);
		else
			return 0;
	}

	@Override
	public int getSideCount() {
		return 1;
	}

}
