/*
 * Arranges the whole document as one booklet padded to a multiple of 4 pages, one two-page row per
 * spread, and passes each row through PageSizes.reverseRows once setSide picks anything other than
 * LEFT.
 */
package com.solvalio.booklet;

import java.awt.Dimension;

public class TwoColumnLayout implements SheetLayout, SheetArrangement {

	private final int columns = 2;
	private Page[][] pages;
	private Side side = Side.LEFT;

	public TwoColumnLayout(int pageCount) {
		fillPages(pageCount);
	}

	private void fillPages(int pageCount) {
		int rows = (int) Math.ceil( (double) pageCount / 4) * 2;
		int lastPage = rows * 2;
		int counter = 0;

		this.pages = new Page[rows][2];

		for (int i = 0; i < this.pages.length; i++) {
			Page leftPage = null;
			Page rightPage= null;

			// Row i pairs lastPage - i with i + 1, odd rows swapped; 6 pages pad to 8 and give
			// [-,1], [2,-], [6,3], [4,5].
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
		return this.pages.length;
	}

	@Override
	public Page[] getRow(int rowNumber) {
		if (this.side == Side.LEFT)
			return this.pages[rowNumber];
		else
			return PageSizes.reverseRows(this.pages[rowNumber], columns, 1);
	}

	@Override
	public Dimension getPageSize() {
		return new Dimension(2, 1);
	}

	@Override
	public double getOffset(int rowNumber, double offset) {
		// Counts over the whole document without wrapping: 4 rows give 1, 1, 0, 0 times offset for
		// rows 0 to 3.
		return ( (this.getRowCount() - (rowNumber + 1)) / 2) * offset;
	}

	@Override
	public void setSide(Side side) {
		this.side = side;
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
