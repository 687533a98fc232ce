/*
 * Lays out and paints one table cell that covers a run of rows and a set of column slots, holding
 * a vertical stack of layout blocks plus separately positioned child elements. Blocks arrive
 * through appendContent and stack in ContentStack, while addElement records each child's position
 * from its anchoring properties and tracks the lowest child bottom in maxBottom. The BorderSet
 * inner class is built lazily from the CellBorderGrid once at least one row exists, and is then
 * shared by the inset getters, the border painters and the visible-border test. Painting runs
 * floating children, then background, content and diagonal rules inside a clip; paintDecorations
 * and paintBorderAt draw the remaining children and the border rules. When fixedAxis is set,
 * content is drawn turned a quarter turn and heights and ascent come from the rows rather than the
 * block stack.
 */
package com.solvalio.ib.border;

import com.solvalio.font2.Alignment;
import com.solvalio.layout2.AbstractBox;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutElement2;
import com.solvalio.layout2.FrameBounds;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutContainer;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutElement.WrapSide;
import com.solvalio.layout2.LayoutException;
import com.solvalio.layout2.Margins;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout3.ColumnFlow;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.ib.layout4.Line;
import com.solvalio.ib.layout4.Paragraph2;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.shapes.TextLayoutProperties;
import com.solvalio.shapes.TextLayoutProperties.HorizontalPosition;
import com.solvalio.shapes.TextLayoutProperties.HorizontalRelativeTo;
import com.solvalio.shapes.TextLayoutProperties.VerticalPosition;
import com.solvalio.shapes.TextLayoutProperties.VerticalRelativeTo;
import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.layout.CellStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class ColumnBlock extends LayoutBox implements BorderedElement {
	/**
	 * Source of paddings, vertical alignment, background color and the diagonal rules.
	 */
	private CellStyle settings;
	/**
	 * Column slots in order; their widths sum to the cell's horizontal extent, and
	 * paintHorizontalRules consumes one slot per top or bottom border entry.
	 */
	private List<ColumnFlow.ColumnSlot> columnDefs;
	/**
	 * Rows covered by the cell, in order; their box heights sum to the frame height, and the first
	 * and last give BorderSet its row range.
	 */
	private List<TableRow2> rows = new ArrayList<TableRow2>();
	/**
	 * Built on first need and never rebuilt, so the row range it captured stays fixed even if rows
	 * are added or removed afterwards.
	 */
	private BorderSet borderCache;
	private ContentStack content;
	/**
	 * Largest bottom edge (position y plus parent box height) among visible children; read by
	 * trimHeight and getMinimumWidth.
	 */
	private float maxBottom;
	/**
	 * Null means upright layout; TopDown or BottomUp picks the rotation in paintItems and switches
	 * height, ascent and descent to row-based values.
	 */
	private Direction fixedAxis;

	public enum Direction {
		TopDown, BottomUp
	};

	/**
	 * Store relative positions of children here, not in child elements.
	 */
	private Map<ItemPredicate, LayoutElement> elementToBox = new HashMap<ItemPredicate, LayoutElement>();
	/**
	 * Filled once per child in addElement and read by paintChildren and getSegments;
	 * computeVerticalOffset recomputes positions instead of reading this map.
	 */
	private Map<LayoutElement, Point2D> positions = new HashMap<LayoutElement, Point2D>();
	private List<LayoutElement> children = new ArrayList<LayoutElement>();

	/**
	 * Most recently added child; invalidateLayout marks its style as excluded before everything is
	 * cleared.
	 */
	private LayoutElement lastChild;

	/**
	 * Filled by markMatching and read by isSplit; nothing in this class removes entries.
	 */
	private Set<ItemPredicate> excluded = new HashSet<ItemPredicate>();

	/**
	 * The null check runs after fixedAxis is stored; columnDefs and cache are not checked here,
	 * but most later methods dereference them.
	 */
	public ColumnBlock(CellStyle settings, List<ColumnFlow.ColumnSlot> columnDefs, CellSpan config, CellBorderGrid cache, TableRow2 parent, Direction cn) {
		super(0, 0, 0, 0, 0, 0, parent);

		this.fixedAxis = cn;

		if (settings == null || config == null)
			throw new IllegalArgumentException("params can't be null");

		this.columnDefs = columnDefs;

		this.provider = cache;
		this.layoutConfig = config;
		this.settings = settings;

		this.content = new ContentStack();
	}

	@Override
	public void appendContent(LayoutBlock block) {
		content.addItem(block);
		if (fixedAxis == null) {
			setHeight(getTopPadding() + getBottomPadding() + content.getContentHeight());
		}
	}

	/**
	 * Stack of layout blocks painted top to bottom, with a running total of their box heights kept
	 * in step with the list.
	 */
	private class ContentStack {
		private List<LayoutBlock> items;
		private float totalHeight;

		ContentStack() {
			items = new ArrayList<LayoutBlock>();
		}

		/**
		 * The block's box height is added as its height in the stack.
		 */
		void addItem(LayoutBlock item) {
			// totalHeight excludes padding; getContentHeight adds it.
			totalHeight += item.getBoxHeight();
			items.add(item);
		}

		/**
		 * For paddings 3 and 4 and blocks of 10 and 20 this returns 37.
		 */
		float getContentHeight() {
			return settings.getTopPadding() + settings.getBottomPadding() + totalHeight;
		}

		boolean isEmpty() {
			return items == null || items.isEmpty();
		}

		public void writeItems(ContentVisitor wi) throws OfficeException, PDFException {
			for (LayoutBlock block : items) {
				block.accept(wi);
			}
		}

		/**
		 * Upright cells take the first branch and return; the code after it runs only for rotated
		 * cells. Each block is drawn at its own left offset and the origin then advances by its
		 * box height, and the saved transform is restored so the caller's state is untouched.
		 */
		void paintItems(Graphics2D g2d, Rectangle2D frame) throws LayoutException, OfficeException {
			if (fixedAxis == null) {
				AffineTransform orig = g2d.getTransform();
				g2d.translate((float) frame.getX(), (float) frame.getY() + computeVerticalOffset((float) frame.getHeight()));
				
				for (LayoutBlock block : items) {
					g2d.translate(block.getLeft(), 0);
					block.paint(g2d);
					g2d.translate(-block.getLeft(), block.getBoxHeight());
				}
				
				g2d.setTransform(orig);
				return;
			}
			
			// In the rotated path the extent to align comes from getAscent, the row-based content
			// height.
			float ascent = 0;
			if (fixedAxis == null) {
				for (LayoutBlock block : items)
					ascent += block.getBoxHeight();
			} else {
				ascent = getAscent();
			}

			// CENTER splits the leftover space and BOTTOM takes all of it: for a frame height of
			// 100 and ascent of 60 that is 20 or 40; negative offsets are ignored below.
			float voff = 0f;

			float height = (float) frame.getHeight();
			if (settings.getVerticalAlignment() == Alignment.VerticalAlignment.CENTER) {
				voff = (height - ascent) / 2f;
			} else if (settings.getVerticalAlignment() == Alignment.VerticalAlignment.BOTTOM) {
				voff = height - ascent;
			}

			float x = (float) frame.getX();
			float y = (float) frame.getY();
			if (voff > 0)
				y += voff;

			// Rotated text: turn the content a quarter turn around the frame.
			AffineTransform orig = g2d.getTransform();

			// rotate(-PI/2) maps local x to upward and local y to rightward, so text runs upward
			// from y + ascent and blocks stack to the right starting at x; the block-height total
			// is therefore a horizontal extent. For a full width of 80 and total 30, CENTER puts x
			// at 25.
			if (fixedAxis == Direction.BottomUp) {
				float max = 0f;
				for (LayoutBlock block : items)
					max += block.getBoxHeight();

				if (settings.getVerticalAlignment() == Alignment.VerticalAlignment.CENTER) {
					x = (float) ((getFullBounds().getWidth() - max) / 2);
				} else if (settings.getVerticalAlignment() == Alignment.VerticalAlignment.BOTTOM) {
					x = (float) (frame.getMaxX() - max);
				}

				g2d.translate(x, y + ascent);

				g2d.rotate(-Math.PI / 2);
			} else if (fixedAxis == Direction.TopDown) {
				float max = 0f;
				for (LayoutBlock block : items)
					max += block.getBoxHeight();

				float width = (float) frame.getMaxX();
				if (settings.getVerticalAlignment() == Alignment.VerticalAlignment.CENTER) {
					width -= (float) ((getFullBounds().getWidth() - max) / 2);
				} else if (settings.getVerticalAlignment() == Alignment.VerticalAlignment.BOTTOM) {
					width = (float) (frame.getX() + max);
				}

				g2d.translate(width, y);

				g2d.rotate(Math.PI / 2);
			} else {
				g2d.translate(x, y);
			}

			for (LayoutBlock block : items) {
				g2d.translate(block.getLeft(), 0);
				block.paint(g2d);
				g2d.translate(-block.getLeft(), block.getBoxHeight());
			}
			
			g2d.setTransform(orig);
		}

		/**
		 * False for an empty stack; stops at the first matching block.
		 */
		public boolean hasItemElement(ItemPredicate comparison) {
			for (LayoutBlock block : items)
				if (block.anyMatch(comparison))
					return true;
			return false;
		}

		/**
		 * Returns the stack's own list; clearItems replaces it with a new list instead of emptying
		 * it, so a reference held across a clear still sees the old blocks.
		 */
		public List<? extends AbstractBox> getItemList() {
			return items;
		}

		public void clearItems() {
			items = new ArrayList<LayoutBlock>();
			totalHeight = 0;
		}

		/**
		 * Null when the stack is empty.
		 */
		private LayoutBlock getLastItemOf() {
			return (!items.isEmpty()) ? items.get(items.size() - 1) : null;
		}

		/**
		 * Only raises the total, and only when children reach more than 2 below it: total 50 and
		 * maxBottom 60 give 58, while maxBottom 51 leaves 50.
		 */
		public void trimHeight() {
			if (maxBottom > totalHeight + 2)
				totalHeight = maxBottom - 2;
		}

		/**
		 * Applies the same alignment offset as the rotated paint path and returns the frame's y
		 * plus that offset when positive, giving the top at which items start.
		 */
		float getItemsTop(Rectangle2D frame) {
			float ascent = 0;
			if (fixedAxis == null) {
				for (LayoutBlock block : items)
					ascent += block.getBoxHeight();
			} else {
				ascent = getAscent();
			}

			float voff = 0f;

			float height = (float) frame.getHeight();
			if (settings.getVerticalAlignment() == Alignment.VerticalAlignment.CENTER) {
				voff = (height - ascent) / 2f;
			} else if (settings.getVerticalAlignment() == Alignment.VerticalAlignment.BOTTOM) {
				voff = height - ascent;
			}

			float y = (float) frame.getY();
			if (voff > 0)
				y += voff;

			return y;
		}
		
		/**
		 * Returns 0 for rotated cells and for alignments other than CENTER and BOTTOM. Otherwise
		 * the extent is the larger of the block total and the bottom of any child that starts
		 * above height; for height 100, blocks 40 and a child at y 30 with height 50 the extent is
		 * 80, giving 20 for BOTTOM and 10 for CENTER, and 0 whenever the extent exceeds height.
		 */
		float computeVerticalOffset(float height) {
			if (settings.getVerticalAlignment() != Alignment.VerticalAlignment.CENTER && settings.getVerticalAlignment() != Alignment.VerticalAlignment.BOTTOM)
				return 0;

			float ascent = 0;
			
			if (fixedAxis != null)
				return 0;
			
			for (LayoutBlock block : items)
				ascent += block.getBoxHeight();

			for (LayoutElement element : children) {
				Point2D pos = computePosition(element);

				if (pos.getY() < height)
					ascent = (float) Math.max(ascent, pos.getY() + element.getParent().getBoxHeight());
			}

			float voff = height - ascent;

			// cap negatives
			if (voff < 0) {
				voff = 0;
			} else if (settings.getVerticalAlignment() == Alignment.VerticalAlignment.CENTER) {
				voff = (height - ascent) / 2f;
			}

			return voff;
		}
	}

	/**
	 * Border styles for the four sides, one entry per row or column along that side, read once
	 * from the grid; a null entry means no rule for that row or column.
	 */
	private class BorderSet {
		private List<BorderStyle> rightBorders;
		private List<BorderStyle> bottomBorders;
		private List<BorderStyle> topBorders;
		private List<BorderStyle> leftBorders;
		private int startColumn;
		private int endColumn;
		private int startRow;
		private int endRow;

		/**
		 * Needs at least one row, since rows.get(0) is read. startRow and endRow first come from
		 * the rows for the side lookups, then are replaced from layoutConfig for the top and
		 * bottom lookups and keep those values for the painters.
		 */
		public BorderSet(CellBorderGrid cache) {
			startColumn = layoutConfig.getFirstColumn();
			endColumn = layoutConfig.getLastColumn();
			startRow = rows.get(0).getRowIndex();
			endRow = rows.get(rows.size() - 1).getRowIndex();

			// The four lists stand for the sides turned by one: rightBorders holds the left
			// rules, bottomBorders the right, leftBorders the top and topBorders the bottom (see
			// the paint methods and the insets), so each is read from the grid's matching side.
			rightBorders = cache.getLeftBorders(startColumn, startRow, endRow);

			bottomBorders = cache.getRightBorders(endColumn, startRow, endRow);

			int top = layoutConfig.getStartColumn();
			startRow = top;

			leftBorders = cache.getTopBorders(startRow, startColumn, endColumn);

			// A start of 4 with a row span of 3 gives 6.
			endRow = layoutConfig.getRowSpan() + top - 1;

			topBorders = cache.getBottomBorders(endRow, startColumn, endColumn);
		}

		/**
		 * Skips null and non-positive entries and returns the thickness of the last remaining
		 * entry in list order, or 0 when none remain: [2, null, 1] yields 1.
		 */
		private float maxWidth(List<BorderStyle> vector) {
			float max = 0f;
			for (BorderStyle border : vector) {
				if (border == null || border.getThickness() <= 0)
					continue;
				max = border.getThickness();
			}

			return max;
		}

		float getRightBorderWidth() {
			return maxWidth(rightBorders);
		}

		float getBottomBorderWidth() {
			return maxWidth(bottomBorders);
		}

		/**
		 * Horizontal rules are drawn before vertical ones, so vertical rules lie on top where they
		 * cross.
		 */
		void paintBorderLines(Graphics2D g2d, Rectangle2D frame, boolean rightMost, boolean bottomMost) {
			paintHorizontalRules(g2d, (float) frame.getX(), (float) frame.getY(),(float) frame.getMaxY(), bottomMost);

			paintVerticalRules(g2d, (float) frame.getY(), (float) frame.getX(), (float) frame.getMaxX(), rightMost);
		}

		public float getTopBorderWidth() {
			return maxWidth(topBorders);
		}

		/**
		 * Entries are set to null rather than removed so the list keeps one entry per row and the
		 * painters' lockstep iteration still lines up.
		 */
		void clearBottomBorders() {
			for (ListIterator<BorderStyle> iterator = bottomBorders.listIterator(); iterator.hasNext();) {
				iterator.next();
				iterator.set(null);
			}
		}

		void clearRightBorders() {
			for (ListIterator<BorderStyle> iterator = rightBorders.listIterator(); iterator.hasNext();) {
				iterator.next();
				iterator.set(null);
			}
		}

		/**
		 * Entries that are null or whose isVisible() returns true are skipped; the first remaining
		 * entry with a style other than 3 and a positive thickness makes this true.
		 */
		boolean hasVisibleBorder() {
			List<BorderStyle> entry = new ArrayList<BorderStyle>();
			entry.addAll(rightBorders);
			entry.addAll(bottomBorders);
			entry.addAll(topBorders);
			entry.addAll(leftBorders);

			for (BorderStyle border : entry) {
				if (border == null || border.isVisible())
					continue;
				if (border.getStyle() != 3 && border.getThickness() > 0)
					return true;
			}

			return false;
		}

		/**
		 * Paints the rules along each column, merging adjacent segments where
		 * possible. The second set is only painted when bottomMost is set.
		 */
		private void paintHorizontalRules(Graphics2D g2d, float x, float y, float ymax, boolean bottomMost) {
			Iterator<ColumnFlow.ColumnSlot> columnCull = columnDefs.iterator();
			Iterator<BorderStyle> bottom = bottomMost ? topBorders.iterator() : null;

			int index = 0;

			BorderLine left = null;
			HorizontalDoubleBorder bottomLeft = null;

			for (BorderStyle lastLeft : leftBorders) {
				ColumnFlow.ColumnSlot def = columnCull.next();

				if (lastLeft != null) {
					BorderLine right = lastLeft.createLine(x, y, def.width, startRow, index + startColumn, index + startColumn + 1, provider);

					if (left != null) {
						if (!left.canMerge(right)) {
							left.paint(g2d);
							left = right;
						}
					} else {
						left = right;
					}
				}

				if (bottomMost) {
					lastLeft = bottom.next();
					if (lastLeft != null) {
						HorizontalDoubleBorder right = lastLeft.createHorizontalDoubleBorder(x, ymax, def.width, endRow + 1, index + startColumn, index + startColumn + 1, provider);

						if (bottomLeft != null) {
							if (!bottomLeft.canMerge(right)) {
								bottomLeft.paint(g2d);
								bottomLeft = right;
							}
						} else {
							bottomLeft = right;
						}
					}
				}

				index++;
				x += def.width;
			}

			if (left != null) {
				left.paint(g2d);
			}

			if (bottomLeft != null) {
				bottomLeft.paint(g2d);
			}
		}

		/**
		 * Paints the rules along each row, merging adjacent segments where
		 * possible. The second set is only painted when rightMost is set.
		 */
		private void paintVerticalRules(Graphics2D g2d, float y, float x, float xmax, boolean rightMost) {
			Iterator<TableRow2> rowCull = rows.iterator();
			Iterator<BorderStyle> bottom = rightMost ? bottomBorders.iterator() : null;

			int index = 0;

			DoubleBorderPainter inner = null;
			VerticalDoubleBorder outer = null;

			for (BorderStyle lastLeft : rightBorders) {
				TableRow2 def = rowCull.next();

				if (lastLeft != null && !lastLeft.isVisible()) {
					DoubleBorderPainter right = lastLeft.createDoubleBorderPainter(x, y, def.getBoxHeight(), startColumn, startRow+index, startRow+index + 1, provider);

					if (inner != null) {
						if (!inner.canMerge(right)) {
							inner.paint(g2d);
							inner = right;
						}
					} else {
						inner = right;
					}
				}

				if (rightMost) {
					lastLeft = bottom.next();
					if (lastLeft != null && !lastLeft.isVisible()) {
						VerticalDoubleBorder right = lastLeft.createVerticalDoubleBorder(xmax, y, def.getBoxHeight(), endColumn + 1, startRow+index, startRow+index + 1, provider);

						if (outer != null) {
							if (!outer.canMerge(right)) {
								outer.paint(g2d);
								outer = right;
							}
						} else {
							outer = right;
						}
					}
				}

				index++;
				y += def.getBoxHeight();
			}

			if (outer != null) {
				outer.paint(g2d);
			}

			if (inner != null) {
				inner.paint(g2d);
			}
		}
	}

	/**
	 * Row-height total less top and bottom padding; used as the lower edge for Margin vertical
	 * anchoring.
	 */
	private float innerHeight() {
		return getItemsHeight() - settings.getTopPadding() - settings.getBottomPadding();
	}

	@Override
	public float getHeightValue() {
		float size = 0f;
		for (ColumnFlow.ColumnSlot slot : columnDefs) {
			size += slot.width;
		}

		return size;
	}

	public float getBottomPadding() {
		return settings.getBottomPadding();
	}

	@Override
	public float getWidthValue() {
		if (borderCache == null && rows.isEmpty()) {
			return settings.getLeftPadding();
		}

		if (borderCache == null) {
			borderCache = new BorderSet(provider);
		}

		return Math.max(borderCache.getRightBorderWidth() / 2, settings.getLeftPadding());
	}

	/**
	 * Right inset, built the same way from bottomBorders and the right padding.
	 */
	private float getRightInset() {
		if (borderCache == null && rows.isEmpty()) {
			return settings.getRightPadding();
		}

		if (borderCache == null) {
			borderCache = new BorderSet(provider);
		}

		return Math.max(borderCache.getBottomBorderWidth() / 2, settings.getRightPadding());
	}
	
	/**
	 * Top inset.
	 */
	public float getContentTop() {
		return settings.getTopPadding() + (rows.isEmpty() ? 0 : rows.get(0).getPadding());
	}

	public float getTopPadding() {
		return settings.getTopPadding();
	}

	@Override
	public boolean hasNoContent() {
		return content.isEmpty();
	}

	/**
	 * Returns frame bounds for content paragraphs, inside the insets.
	 */
	private Rectangle2D getContentBounds() {
		float lac = getWidthValue();
		float creek = getContentTop();
		float runnamuck = getHeightValue() - getWidthValue() - getRightInset();
		float wooha = getItemsHeight() - getContentTop();

		return new Rectangle2D.Double(lac, creek, runnamuck, wooha);
	}

	/**
	 * Returns full frame bounds, from (0, 0). Only considers
	 * width/height. Does not consider margins, padding, borders
	 * and border sizes.
	 */
	private Rectangle2D getFullBounds() {
		float lac = 0f;
		float creek = 0f;
		float runnamuck = getHeightValue();
		float wooha = getItemsHeight();

		return new Rectangle2D.Double(lac, creek, runnamuck, wooha);
	}

	@Override
	public void accept(ContentVisitor wi) throws OfficeException, PDFException {
		content.writeItems(wi);

		for (LayoutElement element : children) {
			element.accept(wi);
		}

		wi.visitBorderedElement(this);
	}

	@Override
	public void paint(Graphics2D g2d) throws LayoutException, OfficeException {
		if (borderCache == null) {
			borderCache = new BorderSet(provider);
		}

		AffineTransform transform = g2d.getTransform();
		paintPinned(g2d);
		g2d.setTransform(transform);

		paintBackground(g2d);
		g2d.setTransform(transform);
	}

	/**
	 * Paints the non-floating children in a separate pass from paint.
	 */
	public void paintDecorations(Graphics2D g2d) throws OfficeException {
		AffineTransform transform = g2d.getTransform();
		paintFloating(g2d);
		g2d.setTransform(transform);
	}

	@Override
	public void paintBorderAt(Graphics2D g2d, boolean firstRow, int startRow, int endRow) {
		Rectangle2D frame = getFullBounds();
		if (borderCache == null)
			borderCache = new BorderSet(provider);

		borderCache.paintBorderLines(g2d, frame, firstRow, endRow - startRow == rows.size());
	}

	@Override
	public void paintBackground(Graphics2D g2d) throws LayoutException, OfficeException {
		Rectangle2D frame = getFullBounds();

		Shape clip = g2d.getClip();
		// Nothing to paint outside the current clip.
		if (clip != null && !clip.intersects(frame)) {
			return;
		}

		g2d.clip(frame);

		Color color = settings.getBackgroundColor();
		if (color != null) {
			Color reset = g2d.getColor();
			g2d.setColor(color);
			g2d.fill(frame);
			g2d.setColor(reset);
		}
		frame = getContentBounds();

		content.paintItems(g2d, frame);

		paintRules(g2d, getFullBounds());
		g2d.setClip(clip);
	}

	/**
	 * Each diagonal is a rectangle as long as the frame's diagonal and as thick as the rule,
	 * rotated about the frame origin (0, 0): a 30 by 40 frame gives length 50 and angle atan2(40,
	 * 30). The anti-diagonal starts at the bottom edge and is rotated by -angle about (0, height)
	 * so it rises to the top-right corner. Rules whose isVisible() returns true are skipped.
	 */
	private void paintRules(Graphics2D g2d, Rectangle2D frame) {
		Color current = g2d.getColor();

		double x = frame.getX();
		double y = frame.getY();
		double xmax = frame.getMaxX();
		double ymax = frame.getMaxY();

		double diagonalLength = Point2D.distance(x, y, xmax, ymax);

		double angle = Math.atan2(frame.getHeight(), frame.getWidth());

		// Diagonal
		BorderStyle border = settings.getDiagonalBorder();
		if (border != null && !border.isVisible()) {
			g2d.setColor(border.getColor());
			float width = border.getThickness();
			Rectangle2D slate = new Rectangle2D.Double(x, y - width / 2, diagonalLength, width);
			g2d.fill(AffineTransform.getRotateInstance(angle).createTransformedShape(slate));
		}

		// Anti Diagonal
		border = settings.getAntiDiagonalBorder();
		if (border != null && !border.isVisible()) {
			g2d.setColor(border.getColor());
			float width = border.getThickness();
			Rectangle2D slate = new Rectangle2D.Double(x, ymax - width / 2, diagonalLength, width);
			AffineTransform transformer = AffineTransform.getTranslateInstance(0, frame.getHeight());
			transformer.rotate(-angle);
			transformer.translate(0, -frame.getHeight());
			g2d.fill(transformer.createTransformedShape(slate));
		}
		g2d.setColor(current);
	}

	@Override
	public float getBoxWidth() {
		return getHeightValue();
	}

	@Override
	public float getBoxHeight() {
		if (fixedAxis != null) {
			return getItemsHeight();
		}
		
		return content.getContentHeight();
	}

	private float getItemsHeight() {
		float total = 0f;

		for (TableRow2 row : rows) {
			total += row.getBoxHeight();
		}

		return total;
	}

	/**
	 * Grid the BorderSet reads its rules from.
	 */
	private CellBorderGrid provider;
	/**
	 * Span supplying column and row bounds, the row span and layoutInto.
	 */
	private CellSpan layoutConfig;

	@Override
	public CellSpan getSpan() {
		return layoutConfig;
	}

	@Override
	public boolean hasBorder() {
		return layoutConfig.hasMoreContent();
	}

	@Override
	public void addRow(TableRow2 row) {
		rows.add(row);
	}

	/**
	 * Last row index covered, start plus span minus 1, matching BorderSet's endRow.
	 */
	@Override
	public int getRowSpan() {
		return layoutConfig.getStartColumn() + layoutConfig.getRowSpan() - 1;
	}

	@Override
	public float getLineWidth() {
		float height = 0f;
		for (int i = 0; i < rows.size() - 1; i++) {
			height += rows.get(i).getBoxHeight();
		}
		return content.getContentHeight() - height;
	}

	@Override
	public int getRowIndex() {
		if (!rows.isEmpty()) {
			return rows.get(rows.size() - 1).getRowIndex();
		}
		return -1;
	}

	@Override
	public int getColumnIndex() {
		if (!rows.isEmpty()) {
			return rows.get(0).getRowIndex();
		}
		return -1;
	}

	@Override
	public int getColumnSpan() {
		return columnDefs.get(0).index;
	}

	@Override
	public float getPadding() {
		return new BorderSet(provider).getTopBorderWidth();
	}

	@Override
	public boolean anyMatch(ItemPredicate element) {
		return content.hasItemElement(element);
	}

	@Override
	public boolean isCollapsed() {
		return false;
	}

	@Override
	public float getLeftMarginWidth() {
		return settings.getLeftPadding();
	}

	@Override
	public float getRightMarginWidth() {
		return settings.getRightPadding();
	}

	@Override
	public boolean isFloating() {
		return true;
	}

	@Override
	public float getOffset() {
		return getTopOffset() + getLeftMarginWidth();
	}

	@Override
	public List<? extends AbstractBox> getChildren() {
		return content.getItemList();
	}

	@Override
	public void addElement(LayoutElement element) {
		content.clearItems();
		elementToBox.put(element.getStyle(), element);
		children.add(element);
		lastChild = element;
		
		Point2D position = computePosition(element);

		positions.put(element, position);
		if (element.isVisible())
			maxBottom = (float)Math.max(maxBottom, element.getParent().getBoxHeight() + position.getY());
	}

	/**
	 * Picks a horizontal and a vertical reference span from the element's anchor settings and lets
	 * the resolve methods place the element inside it. Character and Line anchors use the anchor
	 * container's offset as both edges; Margin and Column span between the insets; the side
	 * margins span one inset strip; Page spans the whole cell. Anchors not listed leave the
	 * coordinate at 0.
	 */
	private Point2D computePosition(LayoutElement element) {
		TextLayoutProperties font = element.getFont();
		HorizontalRelativeTo hor = font.getHorizontalRelativeTo();
		VerticalRelativeTo ver = font.getVerticalRelativeTo(); 
		HorizontalPosition horPos = font.getHorizontalPosition();
		VerticalPosition verPos = font.getVerticalPosition();

		float x = 0f;
		switch (hor) {
		case Character:
			float pos = element.getPosition().offsetXFrom(this);
			x = resolveHorizontal(pos, pos, horPos, element);
			break;
		case Margin:
		case Column:
			x = resolveHorizontal(getWidthValue(), getBoxWidth() - getRightInset(), horPos, element);
			break;

		case RightMargin:
		case OutsideMargin:
			x = resolveHorizontal(getBoxWidth() - getRightInset(), getBoxWidth(), horPos, element);
			break;

		case InsideMargin:
		case LeftMargin:
			x = resolveHorizontal(0, getWidthValue(), horPos, element);
			break;

		case Page:
			x = resolveHorizontal(0, getBoxWidth(), horPos, element);
			break;
		}

		float y = 0f;
		switch (ver) {
		case Line:
			float pos = element.getPosition().offsetYFrom(this);
			y = resolveVertical(pos, pos, verPos, element);
			break;
		case InsideMargin:
		// These anchors take the stored y position as it stands, with no alignment applied.
		case TopMargin:
			y = font.getPositionY();
			break;

		case Margin:
			y = resolveVertical(getContentTop(), innerHeight(), verPos, element);
			break;

		// An element anchored to this cell itself uses the border offset; otherwise the loop
		// climbs through page areas until it reaches a Line or this cell, and if the chain ends in
		// null, y stays 0.
		case Paragraph:
			LayoutContainer item = element.getPosition();
			if (item == this) {
				y = getBorderOffset();
				break;
			}

			// Walk up to the enclosing line, if any.
			while (item != null && !(item instanceof Line) && item != this) {
				item = item.getPageArea();
			}
			if (item != null) {
				pos = item.offsetYFrom(this);

				y = resolveVertical(pos, pos, verPos, element);
			}
			break;


		case Page:
			y = resolveVertical(0, getBoxHeight(), verPos, element);
			break;
		}

		return new Point2D.Float(x, y);
	}
	
	/**
	 * Center and Right are clamped at 0: with iLeft 10, iRight 90 and width 20, Center gives 40
	 * and Right gives 70. Absolute adds the x position to iLeft and, for visible elements, pulls
	 * it back so the right edge stays within the box width: box 100, x 85, width 30 gives 70.
	 */
	private float resolveHorizontal(float iLeft, float iRight, HorizontalPosition pos, LayoutElement element) {
		switch (pos) {
		case Center:
			float insert = (iRight + iLeft - element.getWidth()) / 2;
			if (insert < 0)
				insert = 0;
			return insert;

		case Outside:
		case Right:
			float ole = iRight - element.getWidth();
			if (ole < 0) ole = 0;
			return ole;

		case Absolute:
			insert = element.getFont().getPositionX() + iLeft;
			if (element.isVisible()) {
				float width = element.getWidth();
				if (insert + width > getBoxWidth()) {
					insert = getBoxWidth() - width;

					if (insert < 0)
						insert = 0;
				}
			}
			return insert;

		case Inside:
		case Left:
			return iLeft;
		}
		
		return iLeft;
	}
	
	/**
	 * Mirrors resolveHorizontal; Absolute clamps a visible element's bottom to getDescent, which
	 * is Float.MAX_VALUE for rotated cells so only the 0 floor applies there. Positions not listed
	 * return 0.
	 */
	private float resolveVertical(float iTop, float iBottom, VerticalPosition pos, LayoutElement element) {
		float lea = 0;
		
		switch (pos) {
		case Center:
			lea = (iBottom + iTop - element.getHeight()) / 2;
			if (lea < 0)
				lea = 0;
			return lea;

		case Bottom:
		case Outside:
			float ole = iBottom - element.getHeight();
			if (ole < 0) ole = 0;
				return ole;

		case Inside:
		case Top:
			return iTop;

		case Absolute:
			lea = element.getFont().getPositionY() + iTop;

			if (element.isVisible()) {
				float height = element.getHeight();

				if (height + lea > getDescent()) {
					lea = getDescent() - height;
				}

				if (lea < 0)
					lea = 0;
			}
		}

		return lea;
	}

	@Override
	public void addBlock(LayoutElement style) {
		if (style.isSpacer()) {
			addElement(style);
			return;
		}

		parent.addBlock(style);
	}

	@Override
	public boolean hasChildren() {
		for (Iterator<LayoutElement> i = iterateChildren(); i.hasNext();) {
			if (anyMatch(i.next().getStyle())) {
				return true;
			}
		}

		return false;
	}

	@Override
	public Iterator<LayoutElement> iterateChildren() {
		return children.iterator();
	}

	@Override
	public void invalidateLayout() {
		releaseLastChild();
		content.clearItems();
		children.clear();
		refreshLayout();
	}

	@Override
	public void refreshLayout() {
		elementToBox.clear();
		lastChild = null;
	}

	private void releaseLastChild() {
		if (lastChild != null) {
			markMatching(lastChild.getStyle());
		}
	}

	@Override
	public void markMatching(ItemPredicate element) {
		excluded.add(element);
	}

	@Override
	public boolean isSplit(ItemPredicate element) {
		return excluded.contains(element) || super.isSplit(element);
	}

	@Override
	public boolean hasBlock(ItemPredicate check) {
		return elementToBox.containsKey(check) || super.hasBlock(check);
	}
	
	/**
	 * Two passes over non-floating children: those whose parent is a Paragraph2 are painted first,
	 * then the rest, so the second group lies on top. Each pass is sorted by level.
	 */
	private void paintFloating(Graphics2D g2d) throws OfficeException {
		LayoutElement element;
		List<LayoutElement> children = new ArrayList<LayoutElement>();

		for (Iterator<LayoutElement> i = iterateChildren(); i.hasNext();) {
			element = i.next();

			if (!element.isFloating() && (element.getParent() instanceof Paragraph2)) {
				children.add(element);
			}
		}

		paintChildren(g2d, children);
		children.clear();

		for (Iterator<LayoutElement> i = iterateChildren(); i.hasNext();) {
			element = i.next();

			if (!element.isFloating() && !(element.getParent() instanceof Paragraph2)) {
				children.add(element);
			}
		}

		paintChildren(g2d, children);
	}
	
	private void paintPinned(Graphics2D g2d) throws OfficeException {
		LayoutElement element;

		List<LayoutElement> pins = new ArrayList<LayoutElement>();
		for (Iterator<LayoutElement> i = iterateChildren(); i.hasNext();) {
			element = i.next();
			if (element.isFloating())
				pins.add(element);
		}

		paintChildren(g2d, pins);
	}

	/**
	 * Sorts the given list in place by ascending level, so higher levels are painted last and
	 * cover lower ones. Each child is drawn at its stored position, shifted by the same vertical
	 * offset the content uses; a DrawException is printed and the loop moves on to the next child.
	 */
	private void paintChildren(Graphics2D g2d, List<LayoutElement> children) throws OfficeException {
		Collections.sort(children, new Comparator<LayoutElement>() {
			public int compare(LayoutElement e1, LayoutElement e2) {
				return Double.compare(e1.getLevel(), e2.getLevel());
			}
		});

		for (LayoutElement element : children) {
			try {
				AffineTransform saved = g2d.getTransform();

				float height = (float) getContentBounds().getHeight();
				float voff = content.computeVerticalOffset(height);

				Point2D point = positions.get(element);
				LayoutElement2 parent = element.getParent();
				g2d.translate(point.getX(), point.getY() + voff);
				parent.paint(g2d);
				g2d.setTransform(saved);
			} catch (DrawException ex) {
				ex.printStackTrace();
			}
		}

	}

	@Override
	public Flowable getStyleInfo() {
		LayoutBlock block = getLastItem();
		return block != null ? block.getParentLayout() : null;
	}

	private LayoutBlock getLastItem() {
		return content.getLastItemOf();
	}

	/**
	 * Splits the bounds into the free segments left beside the floating
	 * children.
	 */
	@Override
	public List<FrameBounds> getLines(float tolerance) {
		List<FrameBounds> screen = new ArrayList<FrameBounds>();
		List<Margins> margins = getSegments();

		Rectangle2D fullBounds = getBounds();
		double top = fullBounds.getMinY(), bottom = fullBounds.getMaxY();

		// Tuck in the bottom side, if any obstructions
		for (Margins instance : margins) {
			if (instance.bottom < bottom && instance.bottom > top + tolerance) {
				bottom = instance.bottom;
			}
		}

		double h = bottom - top;

		// In these Margins, top holds the obstruction's x start and left its width (see
		// getSegments), so this orders obstructions from left to right.
		Collections.sort(margins, new Comparator<Margins>() {
			public int compare(Margins e1, Margins e2) {
				return Double.compare(e1.top, e2.top);
			}
		});

		boolean clip = false;
		boolean fit = false;
		float x0 = (float) fullBounds.getX();
		// For an obstruction at x 30, width 20, inside bounds 0..100 the result is segments 0..30
		// and 50..100. A TOP_BOTTOM obstruction ahead of x0 discards everything and returns one
		// zero-width segment. Flags on each gap come from the obstruction before it (LEFT_ONLY,
		// LARGEST_SIDE_ONLY) or after it (RIGHT_ONLY, LARGEST_SIDE_ONLY).
		for (Margins margin : margins) {
			if (margin.bottom < bottom && margin.bottom + margin.right > top + .01) {
				if (margin.top > x0) {
					if (margin.sides == WrapSide.TOP_BOTTOM) {
						screen.clear();
						FrameBounds block = new FrameBounds();
						block.bounds = new Rectangle2D.Double(x0, top, 0, h);
						screen.add(block);
						return screen;
					} else {
						FrameBounds block = new FrameBounds();
						block.bounds = new Rectangle2D.Double(x0, top, margin.top - x0, h);
						if (fit || margin.sides == WrapSide.RIGHT_ONLY)
							block.fitsPage = true;
						if (clip || margin.sides == WrapSide.LARGEST_SIDE_ONLY)
							block.clipped = true;
						screen.add(block);
					}
				}

				x0 = Math.max(margin.top + margin.left, x0);

				fit = margin.sides == WrapSide.LEFT_ONLY;
				clip = margin.sides == WrapSide.LARGEST_SIDE_ONLY;
			}
		}

		float right = (float) fullBounds.getMaxX();
		if (x0 < right) {
			FrameBounds block = new FrameBounds();
			block.bounds = new Rectangle2D.Double(x0, top, right - x0, h);
			block.fitsPage = fit;
			block.clipped = clip;
			screen.add(block);
		}

		// When no gap remains, a zero-width segment at x0 is still returned, so the list is never
		// empty.
		if (screen.isEmpty()) {
			FrameBounds block = new FrameBounds();
			block.bounds = new Rectangle2D.Double(x0, top, 0, h);
			screen.add(block);
		}

		return screen;
	}

	@Override
	public Rectangle2D getBounds() {
		float left = 0;
		float right = getAscent();
		float top = getBoxHeight();
		float bottom = getDescent();

		return new Rectangle2D.Float(left, top, right - left, bottom - top);
	}

	@Override
	public List<Margins> getSegments() {
		ArrayList<Margins> bounds = new ArrayList<Margins>();

		for (Iterator<LayoutElement> i = iterateChildren(); i.hasNext();) {
			LayoutElement element = i.next();

			if (!element.isVisible())
				continue;

				Margins margins = new Margins();
				Point2D pos = positions.get(element);

				TextLayoutProperties style = element.getFont();
				float wcs = style.getDistanceLeft();
				float wcs2 = style.getDistanceBottom();
				float wcs3 = style.getDistanceTop();
				float wcs4 = style.getDistanceRight();

				margins.top = (float) (pos.getX() - wcs);
				margins.bottom = (float) (pos.getY() - wcs3);
				margins.left = (float) (style.getShapeWidth() + wcs + wcs4);
				margins.right = (float) (style.getShapeHeight() + wcs3 + wcs2);

				margins.sides = element.getWrapMode();
				bounds.add(margins);
		}

		return bounds;
	}

	/**
	 * Entries are nulled in the cached set, so later painting skips them and getRightInset falls
	 * back to the right padding.
	 */
	public void resetBottomBorders() {
		if (borderCache == null)
			borderCache = new BorderSet(provider);
		borderCache.clearBottomBorders();
	}

	/**
	 * Nulls the left-side entries in the cached set, so getWidthValue falls back to the left
	 * padding.
	 */
	public void resetRightBorders() {
		if (borderCache == null)
			borderCache = new BorderSet(provider);
		borderCache.clearRightBorders();
	}

	@Override
	public float getTopOffset() {
		return 0f;
	}

	@Override
	public float getPageLeft() {
		return getLeft() + settings.getTopPadding();
	}

	public void trimContent() {
		content.trimHeight();
	}

	@Override
	public float getMinimumWidth() {
		return maxBottom;
	}

	@Override
	public float getMargin() {
		return getOffset();
	}

	@Override
	public boolean hasContentOrDecoration() {
		if (hasContent() || hasBorderLines() || hasBackground()) {
			return true;
		}
		return false;
	}

	private boolean hasContent() {
		return !hasNoContent();
	}

	private boolean hasBorderLines() {
		if (borderCache == null) {
			borderCache = new BorderSet(provider);
		}
		return borderCache.hasVisibleBorder();
	}

	/**
	 * An OfficeException from the style is treated as no background.
	 */
	private boolean hasBackground() {
		try {
			if (settings.getBackgroundColor() != null) {
				return true;
			}
		} catch (OfficeException e) {
			// treated as no background
		}
		return false;
	}

	@Override
	public float getAscent() {
		if (fixedAxis != null) {
			float ascent = 0;
			for (TableRow2 row : rows)
				ascent += row.getBoxHeight();
			
			float des = getContentTop() + settings.getBottomPadding() ;
			
			return ascent - des;
		}
		return super.getAscent();
	}

	@Override
	public float getDescent() {
		if (fixedAxis != null) {
			return Float.MAX_VALUE;
		}
		return super.getDescent();
	}

	@Override
	public float getParentBottom() {
		if (fixedAxis != null) {
			return Float.MAX_VALUE;
		}
		return super.getParentBottom();
	}

	/**
	 * Only rotated cells hand themselves to the span's layout.
	 */
	public void notifyLayout() throws OfficeException {
		if (fixedAxis != null)
			layoutConfig.layoutInto(this);
	}

	/**
	 * The border cache is not rebuilt, so it keeps the row range captured earlier.
	 */
	public void removeRow(TableRow2 row) {
		rows.remove(row);
	}

	/**
	 * 0 without rows; otherwise the aligned top of the items within the content bounds.
	 */
	public float getBorderOffset() {
		return rows.isEmpty() ? 0 : content.getItemsTop((getContentBounds()));
	}
}
