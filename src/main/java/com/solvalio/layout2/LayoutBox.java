/*
 * Base class for boxes that hold child layout elements. Most page-level queries, such as offset,
 * margin, height3, content bottom, style and visibility, are passed up to the parent box. Painting
 * and visiting instead walk down through the children. accept visits every child before the box
 * itself, and painting moves the graphics origin to each child's position in turn. NullBox, shared
 * as EMPTY, has no parent and answers with zeros, false and empty lists, which ends such chains
 * for the methods it overrides.
 */
package com.solvalio.layout2;

import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout3.Node2;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

public abstract class LayoutBox extends AbstractBox implements LayoutContainer {

	/**
	 * Shared empty box.
	 */	
	public static final NullBox EMPTY = new NullBox();
	
	/**
	 * Render context returned by the empty box.
	 */
	private static FontRenderContext fontRenderContext = new FontRenderContext(null, true, true);

	/**
	 * Create a minimal box.
	 */
	protected LayoutBox() { super(0, 0, 0, 0, 0, 0, null); }

	/**
	 * Create a box with the given measures and parent.
	 */
	protected LayoutBox(float w, float h, float co, float bo, float l, float ci,
			LayoutBox pa) {
		// pa becomes the parent that the forwarding methods below rely on. It must be non-null
		// unless those methods are overridden, as NullBox does.
		super(w, h, co, bo, l, ci, pa);
	}

	@Override
	public Rectangle2D getBounds() {
		// Left comes from getBoundsLeft, which returns the box width; right comes from the ascent,
		// top from the box height and bottom from the descent. With left 10, ascent 110, top 5 and
		// descent 25, the result is x 10, y 5, width 100, height 20.
		float left = getBoundsLeft();
		float right = getAscent();
		float top = getBoxHeight();
		float bottom = getDescent();
		return new Rectangle2D.Float(left, top, right - left, bottom - top);
	}

	@Override
	public float getBoundsLeft() {
		return getBoxWidth();
	}

	@Override
	public float getOffset() {
		return parent.getOffset();
	}

	@Override
	public Flowable getStyleInfo() { return null; }

	@Override
	public boolean canSplit() { return false; }
	
	/**
	 * A box without content fits only if its parent fits; a box with content always fits.
	 */
	@Override
	public boolean fitsPage() {
		// Through a chain of boxes without content, this climbs until it reaches an ancestor with
		// content (true) or one whose fitsPage is false. An empty box directly under a NullBox
		// therefore does not fit.
		if (hasNoContent() && !parent.fitsPage())
			return false;
		return true;
	}

	@Override
	public void accept(ContentVisitor visitor) throws OfficeException, PDFException {
		// Children are visited before the box, so a visitor sees inner elements first.
		for (LayoutElement2 child : getChildren())
			child.accept(visitor);
		visitor.visitLayoutElement(this);
	}

	@Override
	public List<? extends LayoutElement2> getContentList() {
		return getChildren();
	}

	protected void paintChildren(Graphics2D g)
			throws LayoutException, OfficeException {
		for (LayoutElement2 el: getChildren()) {
			float offsetX = el.getLeft();
			float offsetY = el.getTopY();
			// The transform is saved and restored around each child. Every child therefore paints
			// relative to this box, and offsets do not add up between siblings.
			AffineTransform at = g.getTransform();
			g.translate(offsetX, offsetY);
			el.paint(g);
			g.setTransform(at);
		}
	}
	
	@Override
	public void paint(Graphics2D g) throws LayoutException, OfficeException {
		paintChildren(g);
	}
	
	/**
	 * Same rule as fitsPage: only a box without content defers to its parent.
	 */
	@Override
	public boolean fitsHeight() {
		if (hasNoContent() && !parent.fitsHeight())
			return false;
		return true;
	}

	@Override
	public float getHeight3() {
		return parent.getHeight3();
	}

	@Override
	public List<FrameBounds> getLines(float minHeight) {
		return Collections.<FrameBounds> emptyList();
	}

	@Override
	public float getFreeSpaceBelow() {
		// Only rectangles whose bottom edge lies below the box height count, and the nearest such
		// edge gives the result. With box height 100 and rectangles ending at 80, 130 and 150, 130
		// is chosen and 30 is returned; with no such rectangle, the result is 0.
		float base = getBoxHeight();
		List<Rectangle2D> rects = getRectangles();
		boolean found = false;
		float low = Float.MAX_VALUE;
		for (Rectangle2D rect : rects) {
			double top = rect.getMaxY();
			if (top > base) {
				found = true;
				if (top < low) low = (float)top;
			}
		}
		return found ? (low - base) : 0;
	}

	@Override
	public float getMargin() {
		return parent.getMargin();
	}
	
	@Override
	public String toString() {
		StringBuilder rs = new StringBuilder();
		for (LayoutElement2 child : getChildren())
			rs.append(child.toString());
		return rs.toString();
	}

	@Override
	public Node2 getStyle(ItemPredicate predicate) {
		return parent.getStyle(predicate);
	}

	@Override
	public void setStyle(ItemPredicate p, Node2 newStyle) {
		parent.setStyle(p, newStyle);
	}
	
	@Override
	public float getContentBottom() {
		return parent.getContentBottom();
	}
	@Override
	public float offsetXFrom(LayoutBox parent) {
		// The argument must be this box or one of its ancestors. Each step adds one getLeft: a box
		// at left 5 in a parent at left 20, measured from the grandparent, gives 5 plus 20, which
		// is 25, because the parent's own call stops when its parent is the argument.
		if (parent == this)
			return 0;
		float x = getLeft();
		if (parent != this.parent)
			x += this.parent.offsetXFrom(parent);
		return x;
	}

	/**
	 * Vertical counterpart of offsetXFrom, summing getTopY up the parent chain.
	 */
	@Override
	public float offsetYFrom(LayoutBox parent) {
		if (parent == this)
			return 0;
		float y = getTopY();
		if (parent != this.parent)
			y += this.parent.offsetYFrom(parent);
		return y;
	}

	@Override
	public boolean isVisible2() {
		return parent.isVisible2();
	}

	/**
	 * Placeholder with no parent and no children. Every measure is zero, fit and visibility checks
	 * are false, lists are empty, and addBlock and paint do nothing.
	 */
	public static class NullBox extends LayoutBox {
		@Override public boolean isVisible2() { return false; }
		protected NullBox() {
			super(0,0,0,0,0,0,null);
		}

		@Override
		public boolean isVisible() { return false; }

		@Override
		public boolean isFloating() { return false; }

		@Override
		public FontRenderContext getLayoutFontRenderContext() {
			// Shared context with an identity transform, anti-aliasing and fractional metrics.
			return fontRenderContext;
		}

		@Override
		public boolean hasBlock(ItemPredicate p) {
			return false;
		}

		@Override
		public boolean isSplit(ItemPredicate p) { return false; }

		@Override
		public boolean fitsHeight() { 
			return false;
		}

		@Override
		public float getPageHeight() { return 0; }

		@Override
		public float getPageWidth() { return 0; }

		@Override
		public float getLeftMarginWidth() { return 0; }

		@Override
		public float getRightMarginWidth() { return 0; }


		@Override
		public float getContentBottom() {
			return 0;
		}

		@Override
		public List<Rectangle2D> getRectangles() {
			return Collections.emptyList();
		}

		@Override
		public List<Margins> getSegments() {
			return Collections.emptyList();
		}

		@Override
		public boolean hasNoContent() {
			return false;
		}

		@Override
		public boolean isCollapsed() {
			return false;
		}

		@Override
		public boolean anyMatch(ItemPredicate p) {
			return false;
		}

		@Override
		public void accept(ContentVisitor visitor) {
			// There are no children, so only the box itself is visited.
			visitor.visitLayoutElement(this);
		}

		@Override
		public void addBlock(LayoutElement e) {
		}

		@Override
		public void paint(Graphics2D g) throws LayoutException, OfficeException {
		}

		@Override
		public List<? extends LayoutElement2> getChildren() {
			return Collections.emptyList();
		}

		@Override
		public float getMarginLeft() { return 0; }

		@Override
		public float getOffset() { return 0; }

		@Override
		public float getTopOffset() { return 0; }

		@Override
		public float getPageLeft() { return 0; }
		@Override
		public float getRightOffset() { return 0; }

		@Override
		public float getBorderLeft() { return 0; }

		@Override
		public float getFloatOffsetY() { return 0; }

		@Override
		public float getHeight3() {
			return 0;
		}

		@Override
		public float getMargin() {
			return 0;
		}

		@Override
		public boolean fitsPage() {
			return false;
		}
	}

}
