/*
 * Stores pages in booklet blocks of 4 * columns pages, one two-page row per spread; getRow returns
 * a row as stored while side is LEFT and passes it through PageSizes.reverseRows otherwise, so
 * setSide must come before the reads it affects.
 */
package com.solvalio.booklet;

import java.awt.Dimension;

public class SpreadBookletLayout implements SheetLayout, SheetArrangement {

	private Page[][] pages;
	private int columns;
	/**
	 * LEFT until setSide changes it.
	 */
	private Side side = Side.LEFT;

	public SpreadBookletLayout(int pageCount, int columns) {
		this.columns = columns;
		fillPages(pageCount, columns);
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
				// For 8 pages and columns 2, one block fills [8,1], [2,7], [6,3], [4,5]; for 10
				// pages a second block with numCols 1 adds [-,9], [10,-].
				int leftPageNumber = numCols * 4 - y + sheetNumber * bookletSide;
				if (leftPageNumber <= pageCount)
					leftPage = new Page(leftPageNumber);

				int rightPageNumber = y + 1 + sheetNumber * bookletSide;
				if (rightPageNumber <= pageCount)
					rightPage = new Page(rightPageNumber);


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
		return this.pages.length;
	}

	@Override
	public Page[] getRow(int rowNumber) {
		if (this.side == Side.LEFT)
			return this.pages[rowNumber];
		else
			return PageSizes.reverseRows(this.pages[rowNumber], 2,1);
	}

	@Override
	public Dimension getPageSize() {
		return new Dimension(2, 1);
	}

	@Override
	public double getOffset(int rowNumber, double offset) {
		// size is the row count of a full block, so offsets restart at each block: columns 2 gives
		// 1, 1, 0, 0 times offset.
		int size = this.columns * 2;
		return ( (size - (rowNumber % size  + 1)) / 2) * offset;
	}

	@Override
	public void setSide(Side side) {
		this.side = side;
	}

	@Override
	public double getOffset(Page p, double offset) {
		int index = PageSizes.indexOf(this.pages, p);
		// Falls back to 0 when PageSizes.indexOf reports -1.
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
