package com.solvalio.pdf.io;

import java.util.List;

/**
 * Pages arranged as a booklet: two pages on each side of a sheet, so that the folded stack of
 * sheets reads in order. The page count is padded with empty slots to a multiple of four. The
 * selected item prints all sides, or only the front or only the back sides (for printing the
 * two sides in separate runs). Reversed, the sides are printed from the last one.
 */
public class ComboPageSelection extends PageSelection {

	public enum Item {
		ALL_SIDES, FRONT_SIDES, BACK_SIDES
	}

	private Item selectedItem = Item.ALL_SIDES;
	/** The number of sides of a sheet printed on (1 or 2). */
	private final int sides;

	public ComboPageSelection(List<Integer> pages, int sides) {
		super(pages, 2);
		this.sides = sides;
	}

	public void setSelectedItem(Item item) {
		selectedItem = item == null ? Item.ALL_SIDES : item;
	}

	public Item getSelectedItem() {
		return selectedItem;
	}

	public int getSides() {
		return sides;
	}

	/** The page count padded to a multiple of four. */
	private int paddedCount() {
		// For example, 5 pages pad to 8, giving 4 sides, or 2 sides when only the front or only
		// the back sides are printed.
		return (pages.size() + 3) / 4 * 4;
	}

	@Override
	public int getPageCount() {
		int allSides = paddedCount() / 2;
		return selectedItem == Item.ALL_SIDES ? allSides : allSides / 2;
	}

	@Override
	public int[] getIndicesFor(int sheet) {
		int count = getPageCount();
		if (sheet < 0 || sheet >= count)
			return new int[] { -1, -1 };
		// Reversing happens before the sheet is mapped to a side, so front-only and back-only runs
		// reverse within their own sides.
		if (isReverse())
			sheet = count - 1 - sheet;
		int side;
		if (selectedItem == Item.FRONT_SIDES)
			side = 2 * sheet;
		else if (selectedItem == Item.BACK_SIDES)
			side = 2 * sheet + 1;
		else
			side = sheet;
		// Booklet order for n padded pages: side 0 holds n and 1, side 1 holds 2 and n-1, and so
		// on (positions are 1-based).
		int n = paddedCount();
		int left;
		int right;
		if (side % 2 == 0) {
			// For example, with n = 8, side 0 is (8, 1), side 1 is (2, 7) and side 2 is (6, 3).
			left = n - side;
			right = side + 1;
		} else {
			left = side + 1;
			right = n - side;
		}
		return new int[] { pageAtPosition(left), pageAtPosition(right) };
	}

	private int pageAtPosition(int position) {
		// Padding positions beyond the real pages give -1, an empty slot.
		if (position < 1 || position > pages.size())
			return -1;
		return pages.get(position - 1).intValue();
	}
}
