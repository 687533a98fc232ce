/*
 * Arranges the whole document as one booklet padded to a multiple of 16 pages, kept as a table of
 * two-page rows, and getRow joins four table rows into an eight-page 4 x 2 sheet side whose top
 * four pages are turned 180 degrees.
 */
package com.solvalio.booklet;

import java.awt.Dimension;

public class OctoBookletLayout implements SheetLayout, SheetArrangement {

	private Page[][] pages;
	private final int columns = 2;

	public OctoBookletLayout(int pageCount) {
		fillPages(pageCount);
	}

	private void fillPages(int pageCount) {
		int rows = (int) Math.ceil( (double) pageCount / 16) * 8;
		int lastPage = rows * 2;
		int counter = 0;

		this.pages = new Page[rows][2];

		for (int i = 0; i < this.pages.length; i++) {
			Page leftPage = null;
			Page rightPage= null;

			// Row i pairs lastPage - i with i + 1, odd rows swapped, and numbers above pageCount
			// leave nulls; for 16 pages the rows run [16,1], [2,15], [14,3], [4,13], [12,5],
			// [6,11], [10,7], [8,9].
			int leftPageNumber = lastPage - counter;
			if (leftPageNumber <= pageCount)
				leftPage = new Page(leftPageNumber);
			counter++;
			int rightPageNumber = counter;
			if (rightPageNumber <= pageCount)
				rightPage = new Page(rightPageNumber);

			if (i % 2 == 0) {
				this.pages[i][0] = leftPage;
				this.pages[i][1] = rightPage;
			} else {
				this.pages[i][0] = rightPage;
				this.pages[i][1] = leftPage;
			}
		}
	}

	@Override
	public int getRowCount() {
		// Each sheet side draws on four table rows, so 16 pages give 2 rows.
		return this.pages.length / 4;
	}

	@Override
	public Page[] getRow(int rowNumber) {
		//Make a proxy number for the regular layout
		int r = 8 * (rowNumber / 2) + (rowNumber % 2);

		Page[] rowpages = new Page[8];

		// Row numbers 0, 1, 2, 3 map to r 0, 1, 8, 9; for 16 pages row 0 gives 9, 8, 5, 12 turned,
		// then 16, 1, 4, 13, and row 1 gives 11, 6, 7, 10 turned, then 14, 3, 2, 15.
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
		// Counts over the whole table without wrapping: with 8 table rows, row 0 gives 3 * offset
		// and rows 6 and 7 give 0.
		return ( (this.pages.length - (rowNumber + 1)) / 2) * offset;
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
