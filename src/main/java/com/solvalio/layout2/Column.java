/*
 * Models a page column spanning the width between the configured margins, holding line blocks,
 * whose box heights add up to the column height, and other elements wrapped in FloatingItem and
 * indexed by style. Visiting and painting go through the content in fixed passes, each sorted by
 * level: floating elements, then the lines, then non-floating elements whose parent is a
 * Paragraph2, then the remaining non-floating ones. getLines turns the segments occupying the
 * column into free horizontal frames for text.
 */
package com.solvalio.layout2;

import com.solvalio.layout.Element2;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout3.Node2;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.ib.layout4.Paragraph2;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Column extends LayoutBox {
	private List<LayoutBlock> lines = new ArrayList<>();
	
	/**
	 * The height of this column.
	 */
	private float height = 0;

	private Map<ItemPredicate, LayoutElement> blocksByKey = new HashMap<>();

	private List<LayoutElement> blocks = new ArrayList<>();

	private FontRenderContext fontContext;

	protected Element2 config;

	/**
	 * The left edge is the margin's space width and the right edge is the page width minus the
	 * trailing margin; a 600-wide page with a trailing margin of 50 gives a right edge of 550.
	 */
	public Column(FontRenderContext fontContext, Element2 config) {
		super(0, 0, 0, 0, 0, 0, null);
		this.fontContext = fontContext;
		this.config = config;
		setLeft(config.getMargins().getSpaceWidth());
        setRight(config.getPageWidth() - config.getMargins().getTrailing());
	}

	@Override
	public float getBoxHeight() {
		return height;
	}

	public void addLine(LayoutBlock block) {
		lines.add(block);
		// Each line adds its own box height to the running height.
		height += block.getBoxHeight();
	}

	/**
	 * Wrapping a block clears every line added so far and resets the height to zero, so those
	 * lines are lost. A second block with the same style replaces the earlier entry in
	 * blocksByKey, but both stay in the blocks list.
	 */
	public void wrapBlock(LayoutElement block) {
		LayoutElement parent = new FloatingItem(block, this);
		lines.clear();
		height = 0;
		blocksByKey.put(parent.getStyle(), parent);
		blocks.add(parent);
	}
	
	@Override
	public void addBlock(LayoutElement block) {
		wrapBlock(block);
	}

	@Override
	public boolean hasNoContent() {
		// Only lines count, so a column holding wrapped blocks but no lines still reports no
		// content.
		return lines.isEmpty() ? true : false;
	}

	@Override
	public boolean isCollapsed() {
		return false;
	}

	@Override
	public boolean anyMatch(ItemPredicate key) {
		return false;
	}

	@Override
	public void accept(ContentVisitor x) throws OfficeException, PDFException {
		// The one list is reused for each of the three passes over the wrapped elements, with the
		// line children visited between the first and second pass and the column itself last.
		List<LayoutElement> floats = new ArrayList<>();
		for (Iterator<LayoutElement> blocks = blockIterator(); blocks.hasNext();) {
			LayoutElement it = blocks.next();
			if (it.isFloating()) {
				floats.add(it);
			}
		}
		acceptSorted(floats, x);
		
		for (LayoutElement2 elem : getChildren()) {
			elem.accept(x);
		}
		
		floats.clear();
		for (Iterator<LayoutElement> blocks = blockIterator(); blocks.hasNext();) {
			LayoutElement it = blocks.next();
			if (!it.isFloating() && (it.getParent() instanceof Paragraph2)) {
				floats.add(it);
			}
		}
		acceptSorted(floats, x);
		

		floats.clear();
		for (Iterator<LayoutElement> blocks = blockIterator(); blocks.hasNext();) {
			LayoutElement it = blocks.next();
			if (!it.isFloating() && !(it.getParent() instanceof Paragraph2)) {
				floats.add(it);
			}
		}
		acceptSorted(floats, x);
		x.visitSection(this);
	}

	private void acceptSorted(List<LayoutElement> blocks, ContentVisitor x) throws OfficeException, PDFException {
		// Sorts the caller's list in place by level; Collections.sort is stable, so elements of
		// equal level keep the order in which they were wrapped.
		Collections.sort(blocks, new Comparator<LayoutElement>() {
			@Override
			public int compare(LayoutElement o1, LayoutElement o2) {
				return Double.compare(o1.getLevel(), o2.getLevel());
			}});
		
		for (LayoutElement elem : blocks) {
			elem.accept(x);
		}
	}


	@Override
	public void paint(Graphics2D g) throws LayoutException, OfficeException {
		// Saving and restoring the transform confines the translation to the column's left edge
		// and top to this column's painting; paintChildren runs between the floating pass and the
		// two non-floating passes.
		AffineTransform base = g.getTransform();
		g.translate(getLeft(), getTopY());
		paintInline(g);
		paintChildren(g);
		paintFloating(g);
		g.setTransform(base);
	}


	public Iterator<LayoutElement> blockIterator() {
		return blocks.iterator();
	}

	@Override
	public FontRenderContext getLayoutFontRenderContext() {
		return fontContext;
	}

	@Override
	public boolean hasBlock(ItemPredicate key) {
		return blocksByKey.containsKey(key);
	}

	@Override
	public boolean isSplit(ItemPredicate key) {
		return false;
	}

	@Override
	public float getPageHeight() {
		return config.getPageHeight();
	}

	@Override
	public float getLeftMarginWidth() {
		return config.getMargins().getSpaceWidth();
	}

	public float getStartEdge() {
		return config.getMargins().getSpaceWidth();
	}
	
	@Override
	public float getRightMarginWidth() {
		return config.getMargins().getTrailing();
	}

	@Override
	public List<LayoutElement2> getChildren() {
		List<LayoutElement2> list = new ArrayList<>();
		list.addAll(lines);
		return list;
	}

	@Override
	public List<? extends LayoutElement2> getContentList() {
		List<LayoutElement2> children = getChildren();
		// The result holds the lines first, then the children of each wrapped element in wrapping
		// order; this relies on getChildren returning a fresh list.
		for (Iterator<LayoutElement> blocks = blockIterator(); blocks.hasNext();) {
			LayoutElement it = blocks.next();
			children.addAll(it.getChildren());
		}
		return children;
	}

	@Override
	public float getPageWidth() {
		return config.getPageWidth();
	}

	@Override
	public List<Rectangle2D> getRectangles() {
		return super.getRectangles();
	}

	@Override
	public Flowable getStyleInfo() {
		// The parent layout of the most recent line is used; with no lines there is none and null
		// is returned.
		if (lines.isEmpty()) {
			return null;
		}
		return lines.get(lines.size() - 1).getParentLayout();
	}

	private void paintFloating(Graphics2D g) throws LayoutException, OfficeException {
		List<LayoutElement> paintable = new ArrayList<>();
		for (Iterator<LayoutElement> blocks = blockIterator(); blocks.hasNext();) {
			LayoutElement it = blocks.next();
			if (!it.isFloating() && (it.getParent() instanceof Paragraph2)) {
				paintable.add(it);
			}
		}
		paintSorted(g, paintable);
		
		paintable.clear();
		for (Iterator<LayoutElement> blocks = blockIterator(); blocks.hasNext();) {
			LayoutElement it = blocks.next();
			if (!it.isFloating() && !(it.getParent() instanceof Paragraph2)) {
				paintable.add(it);
			}
		}
		paintSorted(g, paintable);
	}

	private void paintInline(Graphics2D g) throws LayoutException, OfficeException {
		List<LayoutElement> floats = new ArrayList<>();
		for (Iterator<LayoutElement> blocks = blockIterator(); blocks.hasNext();) {
			LayoutElement it = blocks.next();
			if (it.isFloating()) {
				floats.add(it);
			}
		}
		paintSorted(g, floats);
	}

	private void paintSorted(Graphics2D g, List<LayoutElement> sorted) throws LayoutException, OfficeException {
		Collections.sort(sorted, new Comparator<LayoutElement>() {
			@Override
			public int compare(LayoutElement o1, LayoutElement o2) {
				return Double.compare(o1.getLevel(), o2.getLevel());
			}
		});
		for (LayoutElement elem : sorted) {
			elem.paint(g);
		}
	}

	public float getMaxWidth() {
		// With a leading margin of 20, a column height of 100 and a margin height of 90, the
		// result is max(120, 90) = 120.
		return Math.max(config.getMargins().getLeading() + getBoxHeight(), config.getMargins().getHeight());
	}
	
	@Override
	public float getContentBottom() {
		// A page height of 800 and a baseline margin of 40 give 760.
		return config.getPageHeight() - config.getMargins().getBaseline();
	}

	@Override
	public float getBoxWidth() {
		return getBottom();
	}
	
	@Override
	public List<FrameBounds> getLines(float height) {
		List<FrameBounds> bounds = new ArrayList<>();
		List<Margins> corners = getSegments();
		Rectangle2D mcs = getBounds();

		double y = mcs.getMinY();
		double yBottom = mcs.getMaxY();
		
		// The band ends at the highest segment bottom lying below y + height, or at the bounds'
		// bottom if none does: a band from 0 of height 20 with segment bottoms 15, 40 and 60 ends
		// at 40.
		for (Margins margins : corners) {
			if (margins.bottom < yBottom && margins.bottom > y + height) {
				yBottom = margins.bottom;
			}
		}
		double span = yBottom - y;
		Collections.sort(corners, new Comparator<Margins>() {
			@Override
			public int compare(Margins o1, Margins o2) {
				return Double.compare(o1.top, o2.top);
			}
		});
		boolean rightOnly = false, largest = false;
		float x = (float) mcs.getX();
		
		for (Margins f : corners) {
			// Segments starting at or below the band's end, or ending at or above its top within a
			// 0.01 tolerance, do not intrude on the band.
			if (f.bottom >= yBottom || f.bottom + f.right <= y + 0.01) {
				continue; // Ignore
			}
			if (f.top > x) {
				// A TOP_BOTTOM segment with space before it discards every frame found so far and
				// leaves one zero-width frame, so nothing flows beside it.
				if (f.sides == LayoutElement.WrapSide.TOP_BOTTOM) {
					bounds.clear();
					FrameBounds fb = new FrameBounds();
					fb.bounds = new Rectangle2D.Double(x, y, 0, span);
					bounds.add(fb);
					return bounds;
				}
				FrameBounds fb = new FrameBounds();
				// With bounds from 0 to 500 and one segment starting at 100 with extent 50, this
				// adds 0 to 100, and the trailing frame after the loop is 150 to 500; the flags
				// come from this segment's side or the previous one's.
				fb.bounds = new Rectangle2D.Double(x, y, f.top - x, span);
				if (rightOnly || f.sides == LayoutElement.WrapSide.RIGHT_ONLY) {
					fb.fitsPage = true;
				}
				if (largest || f.sides == LayoutElement.WrapSide.LARGEST_SIDE_ONLY) {
					fb.clipped = true;
				}
				bounds.add(fb);
			}
			// Taking the maximum keeps x from moving back when a segment lies within space already
			// passed.
			x = Math.max(f.top + f.left, x);
			rightOnly = f.sides == LayoutElement.WrapSide.LEFT_ONLY;
			largest = f.sides == LayoutElement.WrapSide.LARGEST_SIDE_ONLY;
		}
		float right = (float) mcs.getMaxX();
		if (x < right) {
			FrameBounds fb = new FrameBounds();
			fb.bounds = new Rectangle2D.Double(x, y, right - x, span);
			fb.fitsPage = rightOnly;
			fb.clipped = largest;
			bounds.add(fb);
		}

		// When segments cover the whole width, callers still get one zero-width frame at x.
		if (bounds.isEmpty()) {
			FrameBounds fb = new FrameBounds();
			fb.bounds = new Rectangle2D.Double(x, y, 0, span);
			bounds.add(fb);
		}
		return bounds;
	}

	@Override
	public Rectangle2D getBounds() {
		// With a column height of 100 and a descent of 700, the rectangle starts at y 100 and is
		// 600 high.
		return new Rectangle2D.Float(0, getBoxHeight(), getAscent() - 0, getDescent() - getBoxHeight());
	}

	@Override
	public Node2 getStyle(ItemPredicate key) {
		return null;
	}

	@Override
	public float getParentBottom() {
		return getDescent() - getBoxHeight();
	}

	@Override
	public float getMargin() {
		return getLeft();
	}

	@Override
	public void setStyle(ItemPredicate key, Node2 parent) {
	}

	/**
	 * Replaces the running height without touching the stored lines, so the next addLine adds to
	 * this value.
	 */
	public void setHeight(float height) {
		this.height = height;
	}
}
