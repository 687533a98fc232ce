/*
 * Arranges the whole document as one booklet padded to a multiple of 8 pages, kept as a table of
 * two-page rows, and getRow joins two table rows into a 2 x 2 sheet side whose top pair is turned
 * 180 degrees.
 */
package com.solvalio.booklet;

import java.awt.Dimension;

public class QuadBookletLayout implements SheetLayout, SheetArrangement {

	private Page[][] pages;
	private final int columns = 2;

	public QuadBookletLayout(int pageCount) {
		fillPages(pageCount);
	}

	private void fillPages(int pageCount) {
		int rows = (int) Math.ceil( (double) pageCount / 8) * 4;
		int lastPage = rows * 2;
		int counter = 0;

		this.pages = new Page[rows][2];

		for (int i = 0; i < this.pages.length; i++) {
			Page leftPage = null;
			Page rightPage= null;

			// Row i pairs lastPage - i with i + 1 and odd rows swap sides; for 5 pages lastPage is
			// 8, giving [-,1], [2,-], [-,3], [4,5].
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
		return this.pages.length / 2;
	}

	@Override
	public Page[] getRow(int rowNumber) {
		//Make a proxy number for the regular layout
		int r = 4 * (rowNumber / 2) + (rowNumber % 2);
		
		Page[] rowpages = new Page[4];
		
		// Row numbers 0, 1, 2, 3 map to r 0, 1, 4, 5; for 8 pages, table rows [8,1], [2,7], [6,3],
		// [4,5] yield [5,4,8,1] for row 0 and [3,6,2,7] for row 1.
		if ( (r + 1) % 2 == 0) {
			rowpages[0] = this.getPage(r + 1, 1);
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
	
	private Page getPage(int row, int col){
		if (row < this.pages.length && col < this.pages[row].length)
			return this.pages[row][col];
		else
			return null;
	}

	@Override
	public Dimension getPageSize() {
		return new Dimension(2, 2);
	}

	@Override
	public double getOffset(int rowNumber, double offset) {
		// Counts over the whole table: 4 table rows give 1, 1, 0, 0 times offset for rows 0 to 3.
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
		return 1;
	}

}
