package com.solvalio.ib.layout4;

import com.solvalio.layout2.FrameBounds;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.Margins;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.engine.query.ItemPredicate;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class LayoutBlock extends LayoutBox {
	/**
	 * getBoxHeight of a block is offsetTop plus lineHeight, which subclasses add to.
	 */
	protected float lineHeight, offsetTop;
	/** The parent container layout */
	private Flowable parentLayout;
	private List<FrameBounds> columns = new ArrayList<FrameBounds>();
	private float columnHeight = 0;
	
	/**
	 * Construct a block from a bounds object with a given <code>offsetTop</code>
	 */
	public LayoutBlock(float offsetTop, Flowable parentLayout, LayoutBox bb) {
		this(bb);
		this.offsetTop = offsetTop;
		this.parentLayout = parentLayout;
	}

	/**
	 * Construct a layout block from a layout box
	 * @param bounds - outer layout box
	 */
	public LayoutBlock(LayoutBox bounds) {
		// The block starts at x 0 and takes its height and ascent metrics from the given box.
		super(0, bounds.getAscent(), bounds.getBoxHeight(), bounds.getBoxHeight(), bounds.getDescent(), bounds.getAscent(), bounds);
	}

	@Override
	public float getBoxHeight() {
		return offsetTop + lineHeight;
	}

	/**
	 * Set the line height of this block
	 * @param lineHeight - the new line height.
	 */
	public void setLineHeight(float lineHeight) {
		this.lineHeight = lineHeight;
	}

	/**
	 * Set the <code>offsetTop</code> for this layout block.
	 * @param remTop remaining top
	 */
	public void setOffsetTop(float remTop) {
		offsetTop = remTop;
	}

	/**
	 * Sets the block's left edge; subclasses whose setLeft also moves their children keep them
	 * in place here.
	 */
	public void setBaseWidth(float left) {
		super.setLeft(left);
	}

	public Flowable getParentLayout() {
		return parentLayout;
	}

	/**
	 * Padding added on each side of the block's bounds when its columns are laid out: the
	 * spacing of the flow the block was laid out from, or 0 without one.
	 */
	protected float getSidePadding() {
		return parentLayout != null ? parentLayout.getSpacing() : 0;
	}

	public abstract boolean isLastLineBreak();
	public abstract boolean isLastLinePageBreak();
	
	@Override
	public float getHeight3() {
		return getFloatOffsetY();
	}

	public float getLineHeight() {
		return lineHeight;
	}
	
	public float getOffsetTop() {
		return offsetTop;
	}

	public float getLastLineSpacing() {
		// Blocks without children have no last line
		return 0;
	}

	public void resetLastLine() {
		// Blocks without children have no last line
	}

	@Override
	public boolean anyMatch(ItemPredicate pred) {
		// Blocks without children match nothing
		return false;
	}

	/**
	 * Layout the columns clipping out the positioned boxes of this block. If there are no positioned
	 * boxes, a single column is created over the full width.
	 * @param minColumnHeight - boxes that start closer than this to the top do not limit the column height
	 */
	public void layoutColumns(float minColumnHeight) {
		List<Margins> positionedBoxes = getSegments();
		Rectangle2D bounds = getBounds();
		float pl = getSidePadding();
		bounds.setRect(bounds.getX() - pl, bounds.getY(), bounds.getWidth() + pl + pl, bounds.getHeight());
		float top = (float) bounds.getY();
		// Column height stops at the nearest box bottom further than minColumnHeight below the
		// top.
		float bottom = findBottom(bounds, minColumnHeight, positionedBoxes);
		columnHeight = bottom - top;
		
		// sorting means we can process the boxes sequentially
		Collections.sort(positionedBoxes, new Comparator<Margins>() {
			@Override
			public int compare(Margins obj1, Margins obj2) {
				return Double.compare(obj1.top, obj2.top);
			}
		});
		
		columns.clear();
		boolean fitsPage = false;
		boolean clipped = false;
		float colX = (float) bounds.getX();
		for (Margins aPositionedBox : positionedBoxes) {
			// Only boxes that overlap the column band vertically count, with a 0.01 tolerance.
			if (aPositionedBox.bottom < bottom && aPositionedBox.bottom + aPositionedBox.right > top + 0.01) {
				// Insert a column only if the segment requires a preceding column
				if (aPositionedBox.top > colX) {
					// A top-bottom wrap box leaves no room beside it, so all columns are replaced
					// by one zero-width column and the method ends.
					if (aPositionedBox.sides == LayoutElement.WrapSide.TOP_BOTTOM) {
						columns.clear();
						FrameBounds frame1 = new FrameBounds();
						frame1.bounds = new Rectangle2D.Double(colX, top, 0, columnHeight);
						columns.add(frame1);
						return;
					}
					
					FrameBounds frame = new FrameBounds();
					// The column runs from colX up to the positioned box
					frame.bounds = new Rectangle2D.Double(colX, top, aPositionedBox.top - colX, columnHeight);
					
					// The wrap side of the previous box sets the flags of the column after it, and
					// this box's own side can set them too.
					if (fitsPage || aPositionedBox.sides == LayoutElement.WrapSide.RIGHT_ONLY) {
						frame.fitsPage = true;
					}
					
					if (clipped || aPositionedBox.sides == LayoutElement.WrapSide.LARGEST_SIDE_ONLY) {
						frame.clipped = true;
					}
					columns.add(frame);
				}
				
				
				// colX never moves left, so overlapping boxes cannot produce a column of negative
				// width.
				colX = Math.max(aPositionedBox.top + aPositionedBox.left, colX);
				fitsPage = (aPositionedBox.sides == LayoutElement.WrapSide.LEFT_ONLY);
				clipped = (aPositionedBox.sides == LayoutElement.WrapSide.LARGEST_SIDE_ONLY);
			}
		}

		// If the current colX is less than bounds.getWidth + bounds.getX, we can
		// add an extra column to the right of all boxes
		float gapRightEdge = (float) bounds.getMaxX();
		if (colX < gapRightEdge) {
			FrameBounds frame = new FrameBounds();
			frame.bounds = new Rectangle2D.Double(colX, top, gapRightEdge - colX, columnHeight);
			frame.fitsPage = fitsPage;
			frame.clipped = clipped;
			columns.add(frame);
		}
		
		// Always leave at least one column, possibly of zero width
		if (columns.isEmpty()) {
			FrameBounds frame = new FrameBounds();
			frame.bounds = new Rectangle2D.Double(colX, top, 0, columnHeight);
			columns.add(frame);
		}
	}

	public double getColumnHeight() {
		return columnHeight;
	}

	/**
	 * Find the minimum bottom of the positionedBoxes that is lower than the given
	 * <code>bounds</code> and not closer to <code>top</code> than <code>minColumnHeight</code>.
	 * If no such box is found, then <code>bounds.getMaxY()</code> is returned.
	 */
	private static float findBottom(Rectangle2D bounds, float minColumnHeight, List<Margins> positionedBoxes) {
		// Only box bottoms above the current bottom and more than minColumnHeight below the top
		// can shorten the column.
		float bottom = (float) bounds.getMaxY();
		float top = (float) bounds.getY();
		for (Margins aPositionedBox : positionedBoxes) {
			double imagePosY = aPositionedBox.bottom;
			if (imagePosY < bottom && imagePosY - top > minColumnHeight) {
				bottom = (float) imagePosY;
			}
		}
		return bottom;
	}

	public boolean isSpaceFree(float top, float height) {
		for (Rectangle2D column : getRectangles()) {
			// Overlap test with small tolerances so touching edges do not count as a clash.
			if (top < column.getMaxY() - 0.01 && top + height > column.getMinY() + 0.1 ) {
				return false;
			}
		}
		return true;
	}
	
	public boolean fitsHeight(float minColumnHeight) {
		return isSpaceFree(getBoxHeight(), minColumnHeight);
	}
	
	public float getColumnsWidth() {
		float width = 0;
		for (FrameBounds cols : columns) {
			width += cols.bounds.getWidth();
		}
		
		return width;
	}

	public List<FrameBounds> getColumns() {
		return columns;
	}

	@Override
	public boolean hasNoContent() {
		return false;
	}

	@Override
	public boolean isCollapsed() {
		return false;
	}

	/**
	 * Returns the distance from this block's bottom to the nearest bottom of the
	 * boxes that reach below it. If no box reaches below, 0 is returned.
	 */
	@Override
	public float getFreeSpaceBelow() {
		float edge = getBoxHeight();
		List<Rectangle2D> boxes = getRectangles();
		float minLeft = Float.MAX_VALUE;
		boolean before = false;
		for (Rectangle2D box : boxes) {
			double boxMaxY = box.getMaxY();
			if (boxMaxY > edge) {
				before = true;
				if (boxMaxY < minLeft) {
					minLeft = (float) boxMaxY;
				}
			}
		}
		if (before) {
			return minLeft - edge;
		} else {
			return 0;
		}
	}

	public boolean isNotEmpty() {
		return !hasNoContent();
	}

	public boolean isSplittable() {
		return false;
	}
}
