/*
 * Fills a table of two-page rows in booklet blocks of 16 * columns pages, then getRow joins four
 * table rows into an eight-page 4 x 2 sheet side whose top four pages are turned 180 degrees, with
 * offsets restarting at each block.
 */
package com.solvalio.booklet;

import java.awt.Dimension;

public class OctoSpreadLayout implements SheetLayout, SheetArrangement {

	private Page[][] pages;
	private int columns;

	public OctoSpreadLayout(int pageCount, int columns) {
		// Multiplied by four, so one block holds 16 pages per requested column.
		this.columns = columns * 4;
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
				// For 16 pages and columns 1 the single block fills [16,1], [2,15], [14,3],
				// [4,13], [12,5], [6,11], [10,7], [8,9]; 20 pages add a second block of [20,17],
				// [18,19].
				int leftPageNumber = numCols * 4 - y + sheetNumber * bookletSide;
				if (leftPageNumber <= pageCount)
					leftPage = new Page(leftPageNumber);

				int rightPageNumber = y + 1 + sheetNumber * bookletSide;
				if (rightPageNumber <= pageCount)
					rightPage = new Page(rightPageNumber);


				// Blocks start every bookletSide / 2 rows, the same stride getOffset wraps on.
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
		// Rounds the table length up to a multiple of eight and gives two sheet sides for each
		// eight: 8 rows give 2, 10 rows give 4.
		return (this.pages.length + 7) / 8 * 2;
	}

	@Override
	public Page[] getRow(int rowNumber) {
		//Make a proxy number for the regular layout
		int r = 8 * (rowNumber / 2) + (rowNumber % 2);

		Page[] rowpages = new Page[8];

		// Row numbers 0, 1, 2, 3 map to r 0, 1, 8, 9; for 20 pages row 2 holds only 20 and 17 and
		// row 3 only 18 and 19, the rest null.
		if ( (r + 1) % 2 == 0) {
			rowpages[0] = this.getPage(r + 4, 1);
			this.rotate(rowpages[0]);
			rowpages[1] = this.getPage(r + 4, 0);
			this.rotate(rowpages[1]);
			rowpages[2] = this.getPage(r + 5, 1);
			this.rotate(rowpages[2]);
			rowpages[3] = this.getPage(r + 5, 0);
			this.rotate(rowpages[3]);
			rowpages[4] = this.getPage(r + 1, 0);
			rowpages[5] = this.getPage(r + 1, 1);
			rowpages[6] = this.getPage(r, 0);
			rowpages[7] = this.getPage(r, 1);
		} else {
			rowpages[0] = this.getPage(r + 7, 1);
			this.rotate(rowpages[0]);
			rowpages[1] = this.getPage(r + 7, 0);
			this.rotate(rowpages[1]);
			rowpages[2] = this.getPage(r + 4, 1);
			this.rotate(rowpages[2]);
			rowpages[3] = this.getPage(r + 4, 0);
			this.rotate(rowpages[3]);
			rowpages[4] = this.getPage(r, 0);
			rowpages[5] = this.getPage(r, 1);
			rowpages[6] = this.getPage(r + 3, 0);
			rowpages[7] = this.getPage(r + 3, 1);

		}

		return rowpages;
	}

	private void rotate(Page p){
		if (p != null)
			p.setRotation(180);
	}

	private Page getPage(int row, int col){
		// Null for any row past the table, which the sparse later rows depend on.
		if (row < this.pages.length && col < this.pages[row].length)
			return this.pages[row][col];
		else
			return null;
	}

	@Override
	public Dimension getPageSize() {
		return new Dimension(4, 2);
	}

	@Override
	public double getOffset(int rowNumber, double offset) {
		int size = this.columns * 2;
		// size equals the rows in a full block: with columns 1 it is 8, so rows 0 and 8 both give
		// 3 * offset.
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
		return 2;
	}

}
