/*
 * Places ColumnLayout boxes side by side in a row, one per Dimensions item, and tracks the width
 * they use. usedHeight sums each column's box width and gap, while the box's bottom grows only by
 * how much the tallest column grows, which reset undoes.
 */
package com.solvalio.layout2;

import com.solvalio.layout.Dimensions;
import com.solvalio.layout.Element2;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.util.ArrayList;
import java.util.List;

public class RowBox extends LayoutBox {
	private float usedHeight = 0;
	List<ColumnLayout> lines = new ArrayList<>();
	private float maxRowHeight;
	private List<? extends Dimensions> items;
	private Element2 config;
	private boolean flushed;
	private boolean autoSpace;

	public static RowBox create(Page page, List<? extends Dimensions> items, Element2 config) {
		float x = page.getLinesBottom();
		float y = page.getParentBottom();
		float width = page.getBoxWidth();
		return new RowBox(page, items, config, x, y, width);
	}

	public RowBox(Page page, List<? extends Dimensions> items, Element2 config, float x, float y, float width) {
		super(0, width, x, x, y, width, page);
		this.items = items;
		this.config = config;
		this.autoSpace = config.isBidi();
	}

	@Override
	public void accept(ContentVisitor x) throws OfficeException, PDFException {
		for (LayoutElement2 elem : getChildren()) {
			elem.accept(x);
		}
		x.visitDocument(this);
	}

	/**
	 * Adds a row to this row box.
	 */
	public void addRow(ColumnLayout row) {
		// With auto spacing, a box width of 500, a right margin of 30 and a first column 120 wide,
		// usedHeight becomes 120, the column's left is set to 350, and a gap of 10 then raises
		// usedHeight to 130.
		usedHeight += row.getBoxWidth();
		lines.add(row);
		if (autoSpace) {
			// With auto spacing the column is offset from the space that remains after the used
			// width and right margin.
			row.setLeft(getBoxWidth() - (usedHeight + getRightMarginWidth()));
		}
		usedHeight += row.getGap();
		// Only the increase of the tallest column moves the bottom: heights 40 then 60 move it by
		// 40 and then by 20.
		float previousMax = maxRowHeight;
		this.maxRowHeight = Math.max(maxRowHeight, row.getBoxHeight());
		setBottom(getBottom() + (maxRowHeight - previousMax));
	}

	@Override
	public boolean hasNoContent() {
		if (usedHeight == 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isCollapsed() {
		// Full once every item has a column or the last column ends its section.
		if ((lines.size() == items.size()) || (!lines.isEmpty() && lines.get(lines.size() - 1).isEndOfSection())) {
			return true;
		}
		return false;

	}

	/**
	 * Keeps the latest difference while it is not positive, then the smallest positive one: with
	 * top 50 and differences -5, 10, 4 the result is 54; with 10 then -3 it is 60. An empty row
	 * returns top.
	 */
	public float getMinBaseline() {
		float top = getBoxHeight();
		float minDiff = 0;
		for (ColumnLayout i : lines) {
			float diff = i.getBaselineOffset() + i.getBoxHeight() - top;
			minDiff = minDiff > 0 ? (diff > 0 ? Math.min(minDiff, diff) : minDiff) : diff;
		}
		return minDiff + top;
	}

	public float getLastY() {
		if (lines.isEmpty()) {
			return 0;
		}
		return lines.get(lines.size() - 1).getLastColumnEnd();
	}

	@Override
	public boolean anyMatch(ItemPredicate key) {
		for (ColumnLayout i : lines) {
			if (i.anyMatch(key)) {
				return true;
			}
		}
		return false;
	}

	public Element2 getConfig() {
		return config;
	}

	public void finishLastRow() {
		if (!lines.isEmpty()) {
			lines.get(lines.size() - 1).closeLastColumn();
		}
	}

	public boolean isFlushed() {
		return flushed;
	}

	public void setFlushed(boolean flushed) {
		this.flushed = flushed;
	}

	public void setHidden(boolean hidden) {

	}

	public void updateFlushed(boolean i) {
		setFlushed(i);
	}

	/**
	 * Subtracting maxRowHeight returns the bottom to where it stood before any column was added;
	 * the flushed flag is kept.
	 */
	public void reset() {
		lines.clear();
		setBottom(getBottom() - maxRowHeight);
		maxRowHeight = 0;
		usedHeight = 0;
	}

	/**
	 * Returns null when every item has a column; otherwise the next column starts at the left
	 * margin plus the used width and takes its width from the matching item.
	 */
	public ColumnLayout nextRow() {
		if (lines.size() == items.size()) {
			return null;
		}
		float width = items.get(lines.size()).getWidth();
		return new ColumnLayout(this, lines.size(), getLeftMarginWidth() + usedHeight, 0, width, getDescent());
	}

	public Dimensions getItem(int column) {
		return items.get(column);
	}

	@Override
	public List<? extends AbstractBox> getChildren() {
		return lines;
	}

	/**
	 * Items are found with indexOf, so the first equal item decides; an unknown item gives 0, the
	 * first starts at the left margin and any other at the previous item's height.
	 */
	public float getRowStart(ColumnLayout row) {
		Dimensions item = row.getMetrics();
		int i = items.indexOf(item);
		if (i == -1) {
			return 0.0f;
		} else if (i == 0) {
			return getLeftMarginWidth();
		} else {
			return items.get(i - 1).getHeight();
		}
	}

	/**
	 * The last item ends at the right margin and any other at its own height; an unknown item
	 * gives 0.
	 */
	public float getRowEnd(ColumnLayout row) {
		Dimensions item = row.getMetrics();
		int i = items.indexOf(item);
		if (i == -1) {
			return 0.0f;
		} else if (i == items.size() - 1) {
			return getRightMarginWidth();
		} else {
			return item.getHeight();
		}
	}

	public boolean endsWithBreak() {
		if (lines.isEmpty() || !lines.get(lines.size() - 1).isEndOfSection()) {
			return false;
		}
		return true;
	}
	
	@Override
	public float getParentBottom() {
		// The result is never greater than the parent's own parent bottom.
		return Math.min(parent.getParentBottom(), getDescent());
	}
}
