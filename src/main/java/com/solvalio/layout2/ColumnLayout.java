/*
 * Groups LayoutBlock columns inside a RowBox row, tracks the vertical space they take, and decides
 * when no more may be added. addColumn grows the list: it adds block heights, sets the full and
 * endOfSection flags from each block's last-line markers, and moves the bottom edge to top plus
 * contentHeight. Width comes from the Dimensions entry the RowBox returns for the column number,
 * and margins and the right offset come from the RowBox itself. getLines cuts the bounds into
 * horizontal free spans around the wrap segments. copyLayout gives a copy with its own list that
 * holds the same blocks.
 */
package com.solvalio.layout2;

import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.layout.Dimensions;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ColumnLayout extends LayoutBox{
	/**
	 * Blocks in the order they were added; the last one drives endsWithBreak, getLastColumnEnd,
	 * closeLastColumn and getStyleInfo.
	 */
	private List<LayoutBlock> columns;
	private RowBox layoutContext;
	/**
	 * Sum of the heights counted by addColumn; it is also the value getBoxHeight reports.
	 */
	private float contentHeight;
	private float gap;
	/**
	 * While true, addColumn throws instead of adding; copyLayout carries it over to the copy.
	 */
	boolean full;
	/**
	 * Set when a block ends with a page break, which also sets full.
	 */
	boolean endOfSection;
	/**
	 * Per-column size looked up from the RowBox; its width is the box width and its height is what
	 * getMetricsValue returns.
	 */
	private Dimensions metrics;
	
	/**
	 * columnNumber picks the Dimensions entry from layoutContext; contentHeight starts at zero, so
	 * getBoxHeight is zero until a block is added.
	 */
	public ColumnLayout(RowBox layoutContext, int columnNumber, float left, float top, float width, float height) {
		super(left, left+width, top, top, height, width, layoutContext);
		contentHeight = 0;
		gap = 0;
		columns = new ArrayList<LayoutBlock>();
		full = false;
		endOfSection = false;
		this.layoutContext = layoutContext;
		metrics = layoutContext.getItem(columnNumber);
	}
	

	@Override
	public void accept(ContentVisitor visitor) throws OfficeException, PDFException {
		// Children are visited before the layout itself, so a visitor has seen every column's
		// content by the time visitColumnLayout runs.
		for(LayoutElement2 l: getChildren()) {
			l.accept(visitor);
		}
		visitor.visitColumnLayout(this);
	}

	@Override
	public float getBoxWidth() {
		return metrics.getWidth();
	}
	@Override
	public float getBoxHeight() {
		return contentHeight;
	}

	/**
	 * True only when the last added block reports a last-line break; an empty layout gives false.
	 */
	public boolean endsWithBreak() {
		if(!columns.isEmpty())
			return columns.get(columns.size()-1).isLastLineBreak();
		return false;
	}

	public void addColumn(LayoutBlock column) throws DrawException {
		if(isCollapsed()) {
			throw new DrawException("ColumnLayout is full");
		}
		// A splittable block adds its height only when it is the first block. Example: splittable
		// blocks of 40 then 30 leave contentHeight at 40, while non-splittable blocks of 40 and 30
		// give 70.
		if(column.isSplittable()) {
			if(columns.isEmpty())
				contentHeight += column.getBoxHeight();
		} else {
			contentHeight += column.getBoxHeight();
		}
		columns.add(column);
		// A trailing line break or page break closes the layout to further blocks; a page break
		// also ends the section.
		if(column.isLastLineBreak())
			full = true;
		if(column.isLastLinePageBreak()) {
			endOfSection = true;
			full = true;
		}
		// A parent bottom at or below zero also closes the layout.
		if(getParentBottom() <= 0)
			full = true;
		// The bottom tracks the total height, e.g. top 100 and contentHeight 70 put the bottom at
		// 170.
		setBottom(getTopY() + contentHeight);
	}

	@Override
	public boolean hasNoContent() {
		if(!columns.isEmpty()) {
			for(LayoutBlock col: columns) {
				if(!col.hasNoContent())
					return false;
			}
			return true;
		}
		return true;
	}

	@Override
	public boolean isCollapsed() {
		return full;
	}

	public boolean isEndOfSection() {
		return endOfSection;
	}

	public float getGap() {
		return gap;
	}

	public void setGap(float gap) {
		this.gap = gap;
	}

	/**
	 * Line spacing of the last block's last line, or 0 when there are no blocks.
	 */
	public float getLastColumnEnd() {
		if(columns.isEmpty()) 
			return 0;
		return columns.get(columns.size()-1).getLastLineSpacing();
	}

	@Override
	public boolean anyMatch(ItemPredicate predicate) {
		for(LayoutBlock c:columns) {
			if(c.anyMatch(predicate))
				return true;
		}
		return false;
	}
	
	/**
	 * Calls resetLastLine on the last block; with no blocks nothing happens.
	 */
	public void closeLastColumn() {
		if(!columns.isEmpty()) {
			columns.get(columns.size()-1).resetLastLine();
		}
	}

	public LayoutBlock getLastColumn() {
		if(!columns.isEmpty())
			return columns.get(columns.size() - 1);
		return null;
	}
	
	/**
	 * Takes the parent layout of the last block; null when there are no blocks.
	 */
	@Override
	public Flowable getStyleInfo() {
		LayoutBlock first = getLastColumn();
		if(first != null) {
			return first.getParentLayout();
		} else {
			return null;
		}
	}

	public double getHeightAsDouble() {
		return getBoxWidth();
	}

	public float getMetricsValue() {
		return metrics.getHeight();
	}

	/**
	 * Returns the live column list, so changes made through it skip the height and flag updates
	 * done in addColumn.
	 */
	@Override
	public List<? extends AbstractBox> getChildren() {
		return columns;
	}

	@Override
	public float getOffset() {
		return getTopOffset();
	}

	@Override
	public float getPageLeft() {
		return getLeft();
	}

	@Override
	public float getRightOffset() {
		// Distance from this box's right edge to the RowBox's right edge.
		return layoutContext.getRight() - getRight();
	}

	/**
	 * Both margin widths are asked of the RowBox for this box, by row start and row end.
	 */
	@Override
	public float getLeftMarginWidth() {
		return layoutContext.getRowStart(this);
	}
	
	@Override
	public float getRightMarginWidth() {
		return layoutContext.getRowEnd(this);
	}
	
	public Dimensions getMetrics() {
		return metrics;
	}
	
	/**
	 * Bottom edge plus the float offset.
	 */
	@Override
	public float getHeight3() {
		return getBottomY() + getFloatOffsetY();
	}


	@Override
	public Rectangle2D getBounds() {
		float left = 0;
		float right = getBoxHeight();
		float top = getAscent();
		float bottom = getDescent();
		return new Rectangle2D.Float(left, right, top - left, bottom - right);
	}
	
	/**
	 * Splits the bounds into spans around the segments, taken in ascending top order: each
	 * segment's top is where a span ends and top plus left is where the next may begin. A
	 * TOP_BOTTOM segment starting past the current position replaces all spans with one zero-width
	 * span. Each span's fitsPage and clipped flags come from the wrap sides of the segments around
	 * it.
	 */
	@Override
	public List<FrameBounds> getLines(float minHeight) {
		List<FrameBounds> lines = new ArrayList<FrameBounds>();
		List<Margins> segments = getSegments();
		Rectangle2D bounds = getBounds();
		
		// Lower the bottom to the nearest segment bottom that still leaves minHeight
		double segmentBottom = bounds.getMaxY();
		double segmentTop = bounds.getMinY();
		// Example: bounds from 0 to 100, minHeight 20 and segment bottoms 50 and 10; 50 is below
		// 100 and above 20, 10 is not above 20, so segmentBottom becomes 50. With several that
		// qualify, the smallest wins.
		for(Margins m:segments)
			if(m.bottom < segmentBottom && m.bottom > (segmentTop + minHeight))
				segmentBottom = m.bottom;
		
		double height = segmentBottom - segmentTop;
		
		// Sorted in place by top, so the scan below meets the segments in that order while
		// comparing each top against the running curLeft.
		Collections.sort(segments, new Comparator<Margins>() {
			@Override
			public int compare(Margins m1, Margins m2) {
				return Double.compare(m1.top, m2.top);
			}
		});
		
		
		boolean fitsPage = false;
		boolean clipped = false;
		float curLeft = (float) bounds.getX();
		for(Margins m:segments) {
			// Skips segments that reach segmentBottom, and those whose bottom plus right ends
			// within 0.01 of segmentTop.
			if(m.bottom >= segmentBottom || (m.bottom + m.right) <= (segmentTop + 0.01))
				continue;
			// A gap between curLeft and the segment's top becomes a span.
			if(m.top > curLeft) {
				// Any spans already found are dropped and one zero-width span at curLeft is
				// returned.
				if(m.sides == LayoutElement.WrapSide.TOP_BOTTOM) {
					lines.clear();
					FrameBounds f = new FrameBounds();
					f.bounds = new Rectangle2D.Double(curLeft, segmentTop, 0, height);
					lines.add(f);
					return lines;
				}
				FrameBounds f = new FrameBounds();
				f.bounds = new Rectangle2D.Double(curLeft, segmentTop, m.top - curLeft, height);
				// fitsPage is set by a LEFT_ONLY segment just before or a RIGHT_ONLY segment just
				// after the span; clipped by LARGEST_SIDE_ONLY on either side.
				if(fitsPage || (m.sides == LayoutElement.WrapSide.RIGHT_ONLY))
					f.fitsPage = true;
				if(clipped || (m.sides == LayoutElement.WrapSide.LARGEST_SIDE_ONLY))
					f.clipped = true;
				lines.add(f);
			} 
			// curLeft never moves back: with curLeft 80 and a segment of top 30 and left 20, it
			// stays at 80.
			curLeft = Math.max(m.top + m.left, curLeft);
			fitsPage = m.sides == LayoutElement.WrapSide.LEFT_ONLY;
			clipped = m.sides == LayoutElement.WrapSide.LARGEST_SIDE_ONLY;
		}
		// Room left after the last segment becomes a final span, carrying the flags of the last
		// segment scanned.
		float right = (float) bounds.getMaxX();
		if(curLeft < right) {
			FrameBounds f = new FrameBounds();
			f.bounds = new Rectangle2D.Double(curLeft, segmentTop, right - curLeft, height);
			f.fitsPage = fitsPage;
			f.clipped = clipped;
			lines.add(f);
		}
		// With no span at all, one zero-width span at curLeft is returned, so the result is never
		// empty.
		if(lines.isEmpty()) {
			FrameBounds f = new FrameBounds();
			f.bounds = new Rectangle2D.Double(curLeft, segmentTop, 0, height);
			lines.add(f);
		}
		
		return lines;
	}
	
	/**
	 * Private and called only by copyLayout, which then sets every field itself.
	 */
	private ColumnLayout(RowBox layoutContext2) {
		super(0, 0, 0, 0, 0, 0, layoutContext2);
	}

	/**
	 * The column list is a new ArrayList, so adding to the copy leaves this layout's list
	 * unchanged, but both lists hold the same block objects.
	 */
	public ColumnLayout copyLayout() {
		ColumnLayout copy = new ColumnLayout(layoutContext);
		copy.setLeft(getLeft());
		copy.setRight(getRight());
		copy.setTop(getTopY());
		copy.setBottom(getBottomY());
		copy.setDescent(getDescent());
		copy.setAscent(getAscent());
		copy.columns = new ArrayList<LayoutBlock>(columns);
		copy.layoutContext = layoutContext;
		copy.endOfSection = endOfSection;
		copy.metrics = metrics;
		copy.full = full;
		copy.contentHeight = contentHeight;
		copy.gap = gap;
		return copy;
	}

	@Override
	public float getMargin() {
		return getLeft();
	}

}
