/*
 * Holds one laid-out page: stacked row boxes of body text, a header and a footer column, placed
 * items wrapped as FloatingItem, and a lazily built FootnoteArea. Layout code adds rows through
 * addLine and items through addItem or addBlock. It reads getParentBottom, fitsHeight and the
 * match queries to decide what still fits, and resetAll and startFrom clear state for a new
 * attempt. Vertical placement starts from computeContentOffset, and the body height comes from
 * margins grown to fit a header or footer. paint and accept walk the same parts in a fixed order,
 * with items grouped by whether they float and sorted by level.
 */
package com.solvalio.layout2;

import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import com.solvalio.bb.text.MarginMetrics;
import com.solvalio.font2.Alignment.VerticalAlignment;
import com.solvalio.graphics.PdfPage;
import com.solvalio.ooxml.drawing.Drawable;
import com.solvalio.util.LicenseValidator;
import com.solvalio.layout.Element2;
import com.solvalio.layout.Borderable;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout3.Node2;
import com.solvalio.ib.layout4.Paragraph2;
import com.solvalio.engine.query.ItemPredicate;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

//non-splittable box, which is a sort of wrapper for columns
/**
 * THE BORDER PAINTING OF THIS OBJECT HOLDS ALL RESPONSIBILITY FOR PRODUCING THE GRAPHICS FOR EACH DRAWABLE ELEMENT OF THE PAGE: 
 * -header and footer columns
 * -row boxes, which contain all of the curently placed text for the page
 * -the footnote area, which contains all of the curently placed footnotes
 * -anchored and floating drawables
 *
 */
public class Page extends LayoutBox {

	private Column header;
	private Column footer;
	/**
	 * Rows in top-to-bottom order; they carry no position of their own here, and drawLines places
	 * each one below the sum of the heights before it.
	 */
	private List<RowBox> lines = new ArrayList<RowBox>();
	private MarginMetrics settings;
	private Element2 state;
	private PdfPage renderer;
	/**
	 * Sum of the heights of the rows in lines, kept in step by addLine and reset to 0 by
	 * clearLines.
	 */
	private float linesHeight = 0;
	/**
	 * Height available for body rows, set from the margins in the constructor and clamped to at
	 * least 0 by setContentHeight.
	 */
	private float contentHeight;
	private boolean hasLines;
	boolean marked = false;
	private Borderable background;
	private FontRenderContext fontContext;
	/**
	 * Maps each item's style predicate to the item; a second item with an equal key replaces the
	 * map entry while both stay in items.
	 */
	private Map<ItemPredicate, LayoutElement> itemsByKey = new HashMap<ItemPredicate, LayoutElement>();
	private List<LayoutElement> items = new ArrayList<LayoutElement>();
	private LayoutElement lastItem;
	/**
	 * Predicates recorded through addKey and restoreLastItem; isSplit answers from this set, and
	 * neither resetAll nor clearItems empties it.
	 */
	private Set<ItemPredicate> keys = new HashSet<ItemPredicate>();
	private LayoutState resolver;
	/**
	 * Set true by addLine and false by clearLines; fitsHeight returns it as is.
	 */
	private boolean lastOverflow;

	public Page(Element2 state, Column header, Column footer, Borderable backgroundFill, PdfPage renderer, LayoutState resolver) throws PDFException {
		// A root box the size of the page, with no parent.
		super(0, state.getPageWidth(), 0, state.getPageHeight(), state.getPageHeight(), state.getPageWidth(), null);
		this.state = state;
		this.header = header;
		this.footer = footer;
		this.settings = state.getMargins();
		this.renderer = renderer;
		this.fontContext = renderer.getGraphics().getFontRenderContext();
		// computeContentHeight reads settings, header and footer, so it must run after they are
		// assigned above.
		this.contentHeight = computeContentHeight();
		this.background = backgroundFill;
		this.resolver = resolver;		
	}

	private void drawHeader(Graphics2D g2) throws OfficeException {
		header.paint(g2);
	}

	private void drawFooter(Graphics2D g2) throws OfficeException {
		assert (footer != null);
		footer.paint(g2);

	}

	/**
	 * A negative top or bottom setting is taken as its absolute value and used as is; a
	 * non-negative one grows to fit a header or footer whose hasNoContent() is false. Example: page
	 * height 792, top 72, bottom 72, no header or footer gives 648.
	 */
	private float computeContentHeight() {
		float topRule = settings.getHeight();

		if (topRule < 0) {
			topRule = Math.abs(topRule);
		} else {
			if (header != null && !header.hasNoContent()) {
				// Example: top 36, leading 18 and a 30-high header give max(36, 48) = 48.
				topRule = Math.max(topRule, settings.getLeading() + header.getBoxHeight());
			}
		}

		float bottomRule = settings.getBaseline();
		if (bottomRule < 0) {
			bottomRule = Math.abs(bottomRule);
		} else {
			if (footer != null && !footer.hasNoContent()) {
				bottomRule = Math.max(bottomRule, settings.getAscent() + footer.getBoxHeight());
			}
		}

		return state.getPageHeight() - topRule - bottomRule;
	}

	/**
	 * Returns {left, top} where the body rows start; left is always 0, and top follows the same
	 * rule as computeContentHeight.
	 */
	private float[] computeContentOffset() {
		float left = 0;
		float top = settings.getHeight();
		if (top < 0) {
			top = Math.abs(top);
		} else if (header != null && !header.hasNoContent()) {
			top = Math.max(top, settings.getLeading() + header.getBoxHeight());
		}

		// Centers the rows between top and the bottom rule: top becomes (top + pageHeight - bottom
		// - linesHeight) / 2. Example: a 792-high page, 72 top and bottom, and 300 of rows gives
		// (72 + 720 - 300) / 2 = 246.
		if (state.getVerticalAlignment() == VerticalAlignment.CENTER) {

			float bottom = settings.getBaseline();
			if (bottom < 0) {
				bottom = Math.abs(bottom);
			} else if (footer != null && !footer.hasNoContent()) {
				bottom = Math.max(bottom, settings.getAscent() + footer.getBoxHeight());
			}
			float middle = state.getPageHeight() - bottom;

			top += middle;
			top -= linesHeight;
			top /= 2;
		}
		return new float[] { left, top };
	}

	private void drawContent(Graphics2D graphics) throws OfficeException {
		float[] bounds = computeContentOffset();
		float left = bounds[0];
		float top = bounds[1];

		drawLines(graphics, left, top);

	}

	private void drawLines(Graphics2D graphics, float left, float top) throws OfficeException {
		AffineTransform at = graphics.getTransform();
		// Shifting the graphics down by each row's height after painting it stacks the rows
		// without setting their tops; the saved transform is restored so later drawing is
		// unaffected.
		graphics.translate(0, top);
		for (RowBox box : lines) {			
			box.paint( graphics );
			graphics.translate(0, box.getBoxHeight());
		}

		graphics.setTransform(at);
	}

	/**
	 * Visits the parts in painting order: header, floating items, rows, non-floating items whose
	 * parent is a Paragraph2, other non-floating items, footer, the footnote area, and finally the
	 * page itself. Calling getFootnoteArea here can create the area.
	 */
	@Override
	public void accept(ContentVisitor visitor) throws OfficeException, PDFException {

		if (header != null) {
			header.accept(visitor);
		}

		List<LayoutElement> drawables = new ArrayList<LayoutElement>();

		Iterator<LayoutElement> it = itemsIterator();
		while (it.hasNext()) {
			LayoutElement drawable = it.next();
			if (drawable.isFloating()) {
				drawables.add(drawable);
			}
		}

		drawSortedItems(drawables, visitor);

		for (RowBox line : lines) {
			line.accept(visitor);
		}
		drawables = new ArrayList<LayoutElement>();

		it = itemsIterator();
		while (it.hasNext()) {
			LayoutElement drawable = it.next();
			if (!drawable.isFloating() && drawable.getParent() instanceof Paragraph2) {
				drawables.add(drawable);
			}
		}

		drawSortedItems(drawables, visitor);

		drawables = new ArrayList<LayoutElement>();
		it = itemsIterator();
		while (it.hasNext()) {
			LayoutElement drawable = it.next();
			if (!drawable.isFloating() && !(drawable.getParent() instanceof Paragraph2)) {
				drawables.add(drawable);
			}
		}

		drawSortedItems(drawables, visitor);

		if (footer != null) {
			footer.accept(visitor);
		}

		FootnoteArea area = getFootnoteArea();
		if (area != null) {
			area.accept(visitor);
		}

		visitor.visitPage( this );

	}

	private void drawSortedItems(List<LayoutElement> drawables, ContentVisitor visitor ) throws OfficeException, PDFException {
		// Sorts the list in place by ascending level; Collections.sort is stable, so items of
		// equal level keep their insertion order.
		Collections.sort(drawables, new Comparator<LayoutElement>() {

			public int compare(LayoutElement o1, LayoutElement o2) {
				return Double.compare(o1.getLevel(), o2.getLevel());
			}
		});

		for (LayoutElement drawable : drawables) {
			drawable.accept(visitor);
		}
	}

	@Override
	public void paint(Graphics2D g2) throws OfficeException {

		// The order sets the stacking: background, header, footer, floating items, body rows,
		// footnotes, then non-floating items, each step drawn over the earlier ones.
		if (background != null) {
			fillBackground(g2);
		}

		if (header != null) {
			drawHeader(g2);
		}

		if (footer != null) {
			drawFooter(g2);
		}

		drawAnchoredItems(g2);

		drawContent(g2);

		drawFootnotes(g2);

		drawItems(g2);

	}

	private float getFootnoteY() {
		// Example: offset top 72, contentHeight 648 and a 50-high footnote area give 670, so the
		// area's bottom sits at 720, the bottom of the content area.
		float p = computeContentOffset()[1] + contentHeight;
		FootnoteArea area = getFootnoteArea();
		if (area != null) {
			p = p - area.getBoxHeight();
		}

		return p;
	}
	
	private void drawFootnotes( Graphics2D g2 ) throws LayoutException, OfficeException {
		FootnoteArea area = getFootnoteArea();
		if(area != null) {
			// The area is positioned on every paint, so its top tracks the current content offset
			// and its own height.
			area.setTop(getFootnoteY());
			area.setLeft(getLeftMarginWidth());
			area.paint( g2 );
		}
	}

	/**
	 * A border color floods the whole current clip. A style tile is drawn repeatedly across the
	 * page, each tile at its own offset. A tile of zero width or height is not drawn.
	 */
	private void fillBackground(Graphics2D g2) {
		Color strokeColor = background.getBorderColor();
		if (strokeColor != null) {
			Color original = g2.getColor();
			g2.setColor(strokeColor);
			g2.fill(g2.getClip());
			g2.setColor(original);
		}

		Drawable bg = background.getBorderStyle();
		if (bg != null && bg.getWidth() > 0 && bg.getHeight() > 0) {
			// Example: a 100 by 100 tile on a 612 by 792 page is drawn 7 times across and 8 times
			// down, and the last tiles run past the edges.
			float yPos = 0f;
			float height = state.getPageHeight();
			float width = state.getPageWidth();
			
			// each tile is drawn translated to its own position
			while ( yPos < height ) {
				float xPos = 0f;
				while ( xPos < width ) {
					AffineTransform at = g2.getTransform();
					g2.translate( xPos, yPos );
					bg.draw( g2, bg.getWidth(), bg.getHeight() );
					g2.setTransform( at );
					xPos += bg.getWidth();
				}
				yPos += bg.getHeight();
			}
		}
	}

	/**
	 * Two passes over the non-floating items: those whose parent is a Paragraph2 first, the rest
	 * after. Each pass is sorted by level, so the second group paints over the first.
	 */
	private void drawItems(Graphics2D g2) throws OfficeException {

		List<LayoutElement> drawables = new ArrayList<LayoutElement>();

		Iterator<LayoutElement> it = itemsIterator();
		while (it.hasNext()) {
			LayoutElement drawable = it.next();
			if (!drawable.isFloating() && drawable.getParent() instanceof Paragraph2) {
				drawables.add(drawable);
			}
		}

		drawItemList(g2, drawables);

		drawables.clear();

		it = itemsIterator();
		while (it.hasNext()) {
			LayoutElement drawable = it.next();
			if (!drawable.isFloating() && !(drawable.getParent() instanceof Paragraph2)) {
				drawables.add(drawable);
			}
		}

		drawItemList(g2, drawables);

	}

	/**
	 * Floating items are painted before the body rows, so text lands over them.
	 */
	private void drawAnchoredItems(Graphics2D g2) throws OfficeException {

		List<LayoutElement> drawables = new ArrayList<LayoutElement>();

		Iterator<LayoutElement> it = itemsIterator();
		while (it.hasNext()) {
			LayoutElement drawable = it.next();
			if (drawable.isFloating()) {
				drawables.add(drawable);
			}
		}

		drawItemList(g2, drawables);

	}

	private void drawItemList(Graphics2D g2, List<LayoutElement> drawables) throws OfficeException {
		Collections.sort(drawables, new Comparator<LayoutElement>() {

			public int compare(LayoutElement o1, LayoutElement o2) {
				return Double.compare(o1.getLevel(), o2.getLevel());
			}
		});

		// A DrawException from one item is printed, and painting goes on with the next item.
		for (LayoutElement drawable : drawables) {
			try {
				drawable.paint(g2);
			} catch (DrawException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws a red ruler from the top margin setting down toward the bottom margin, with a line
	 * every 9 units and a label on every other line. Example: the line at x = 18 gets the label 18
	 * / 9 / 8 = 0.25.
	 */
	public void drawVerticalRuler(Graphics2D g) {
		g.setColor(Color.red);
		float pageHeight = state.getPageHeight();
		float gap = 9;

		float height = state.getMargins().getHeight();
		float y = height;
		float pageWidth = state.getPageWidth();

		for (float x = 0; x <= (pageHeight - height - state.getMargins().getBaseline()); x += gap) {
			if ((x / gap) % 2 == 0) {
				String ins = Float.toString(x / gap * 1 / 8f);
				AttributedString as = new AttributedString(ins);
				as.addAttribute(TextAttribute.FONT, new Font("Arial", Font.PLAIN, 10));

				g.drawString(as.getIterator(), 10, x + y);
			}
			Line2D.Float line = new Line2D.Float(0, x + y, pageWidth, x + y);
			g.draw(line);
		}
	}

	/**
	 * Draws red vertical lines every 18 units from the left margin setting, with a label on every
	 * other line; at x = 36 the label is 36 / 18 * 2 / 8 = 0.5.
	 */
	public void drawHorizontalRuler(Graphics2D g) {
		g.setColor(Color.red);
		float pageHeight = state.getPageHeight();
		float gap = 18;

		float width = state.getMargins().getSpaceWidth();
		float y = width;
		float pageWidth = state.getPageWidth();

		for (float x = 0; x <= (pageWidth - y - state.getMargins().getTrailing()); x += gap) {
			if ((x / gap) % 2 == 0) {
				String ins = Float.toString(x / gap * 2 / 8f);
				AttributedString as = new AttributedString(ins);
				as.addAttribute(TextAttribute.FONT, new Font("Arial", Font.PLAIN, 10));

				g.drawString(as.getIterator(), x + y, 12);
			}
			Line2D.Float line = new Line2D.Float(x + y, 0, x + y, pageHeight);

			g.draw(line);
		}
	}

	public PdfPage getRenderer() {
		return renderer;
	}

	@Override
	public float getParentBottom() {
		// Space left for body rows below the last row and above the footnotes. Example:
		// contentHeight 648, 400 of rows and a 50-high footnote area leave 198. This call creates
		// the footnote area if it does not exist yet.
		return contentHeight - linesHeight - getFootnoteArea().getBoxHeight();
	}

	public boolean isSplittable() {

		return false;
	}

	public boolean isVisible() {

		return hasLines;
	}

	private void clearLines() {
		// Drops rows only; items, keys and the footnote area stay.
		lines.clear();
		linesHeight = 0;
		setLastOverflow(false);
		hasLines = false;
	}

	public void startFrom(LayoutElement item) {
		// Rows are cleared but earlier items are kept, so item is added alongside them.
		clearLines();
		addItem(item);

	}

	public float getBoxHeight() {
		return linesHeight;
	}

	public void addLine(RowBox line) {
		// Example: rows of 14 and 16 give linesHeight 30; every add also sets lastOverflow, which
		// fitsHeight reports.
		hasLines = true;
		lines.add(line);
		linesHeight += line.getBoxHeight();
		setLastOverflow(true);
	}

	public boolean hasNoContent() {

		return lines.isEmpty();
	}

	public boolean isCollapsed() {
		return false;
	}

	private void restoreLastItem() {

		// Marks the last added item's style as a split key, so isSplit still reports it after the
		// item itself is cleared.
		if (lastItem != null) {
			addKey(lastItem.getStyle());
		}
	}

	// true when some placed item has no match on this page
	public boolean hasAllKeys() {
		Iterator<LayoutElement> it = itemsIterator();
		while (it.hasNext()) {
			LayoutElement item = it.next();
			if (!anyMatch(item.getStyle())) {
				return true;
			}
		}
		return false;
	}

	public boolean anyMatch(ItemPredicate item) {
		// Rows are checked first, then each placed item through appliesTo; returns true on the
		// first match.
		for (RowBox line : lines) {
			if (line.anyMatch(item)) {
				return true;
			}
		}
		Iterator<LayoutElement> it = itemsIterator();
		while (it.hasNext()) {
			LayoutElement current = it.next();
			if (current.appliesTo(item)) {
				return true;
			}
		}
		return false;
	}

	public float getLastLineEnd() {
		// Returns 0 when no rows have been added; otherwise it returns the last row's getLastY.
		if (lines.isEmpty()) {
			return 0;
		}
		return lines.get(lines.size() - 1).getLastY();
	}

	public void resetAll() {
		// restoreLastItem must run before clearItems, which sets lastItem to null; in the other
		// order the key would be lost.
		restoreLastItem();
		clearLines();
		clearItems();
	}

	public void setContentHeight(float contentHeight) {
		// A negative height is stored as 0.
		this.contentHeight = Math.max(contentHeight, 0);
	}

	public Element2 getLastLineSection() {
		if (!lines.isEmpty()) {
			return lines.get(lines.size() - 1).getConfig();
		}

		return null;
	}

	public void closeLastLine() {
		// A last row ending with a break is left open. isLastLineEmpty is false on an empty list,
		// so the next check guards that case.
		if (isLastLineEmpty()) {
			return;
		}
		if (!lines.isEmpty()) {
			lines.get(lines.size() - 1).finishLastRow();
		}
	}

	public FontRenderContext getLayoutFontRenderContext() {
		return fontContext;
	}

	public boolean hasBlock(ItemPredicate key) {
		// Looks up the style key under which addItem stored the wrapper; only the latest item per
		// key is kept there.
		return itemsByKey.containsKey(key);
	}

	public List<Rectangle2D> getRectangles() {
		ArrayList<Rectangle2D> rects = new ArrayList<Rectangle2D>();
		Iterator<LayoutElement> it = itemsIterator();

		while (it.hasNext()) {
			LayoutElement item = it.next();
			// Item bounds are taken as they are; only the header and footer bounds are shifted
			// below.
			if (item.isVisible()) {
				rects.add(item.getBounds());
			}
		}

		if (header != null) {
			it = header.blockIterator();
			while (it.hasNext()) {
				LayoutElement item = it.next();
				if (item.isVisible()) {
					Rectangle2D.Double bounds = new Rectangle2D.Double();
					bounds.setFrame(item.getBounds());
					// Header and footer block bounds are local to their column, so they are
					// shifted by the column's left and getTopY offsets to get page coordinates.
					bounds.setFrame(bounds.getX() + header.getLeft(), bounds.getY() + header.getTopY(), bounds.getWidth(), bounds.getHeight());
					rects.add(bounds);
				}
			}
		}

		if (footer != null) {
			it = footer.blockIterator();
			while (it.hasNext()) {
				LayoutElement item = it.next();
				if (item.isVisible()) {
					Rectangle2D.Double bounds = new Rectangle2D.Double();
					bounds.setFrame(item.getBounds());
					bounds.setFrame(bounds.getX() + footer.getLeft(), bounds.getY() + footer.getTopY(), bounds.getWidth(), bounds.getHeight());
					rects.add(bounds);
				}
			}
		}

		return rects;
	}

	/**
	 * Each Margins takes the bounds' x, y, width and height into top, bottom, left and right in
	 * that order, plus the item's wrap mode; header and footer entries are shifted by their
	 * column's left and top.
	 */
	public List<Margins> getSegments() {
		ArrayList<Margins> segments = new ArrayList<Margins>();
		Iterator<LayoutElement> it = itemsIterator();
		while (it.hasNext()) {
			LayoutElement item = it.next();
			if (item.isVisible()) {
				Margins enclosure = new Margins();
				Rectangle2D clipBox = item.getBounds();
				enclosure.top = (float) clipBox.getX();
				enclosure.bottom = (float) clipBox.getY();
				enclosure.left = (float) clipBox.getWidth();
				enclosure.right = (float) clipBox.getHeight();
				enclosure.sides = item.getWrapMode();
				segments.add(enclosure);
			}
		}

		Margins enclosure;
		Rectangle2D clipBox;

		if (header != null) {
			it = header.blockIterator();
			while (it.hasNext()) {
				LayoutElement item = it.next();
				if (item.isVisible()) {
					enclosure = new Margins();
					clipBox = item.getBounds();
					enclosure.top = (float) clipBox.getX() + header.getLeft();
					enclosure.bottom = (float) clipBox.getY() + header.getTopY();
					enclosure.left = (float) clipBox.getWidth();
					enclosure.right = (float) clipBox.getHeight();
					enclosure.sides = item.getWrapMode();
					segments.add(enclosure);
				}
			}
		}

		if (footer != null) {
			it = footer.blockIterator();
			while (it.hasNext()) {
				LayoutElement item = it.next();
				if (item.isVisible()) {
					enclosure = new Margins();
					clipBox = item.getBounds();
					enclosure.top = (float) clipBox.getX() + footer.getLeft();
					enclosure.bottom = (float) clipBox.getY() + footer.getTopY();
					enclosure.left = (float) clipBox.getWidth();
					enclosure.right = (float) clipBox.getHeight();
					enclosure.sides = item.getWrapMode();
					segments.add(enclosure);
				}
			}
		}

		return segments;
	}

	public Iterator<LayoutElement> itemsIterator() {
		// A live iterator over the list; adding items while iterating makes the ArrayList iterator
		// throw ConcurrentModificationException on its next step.
		return items.iterator();
	}

	public double zeroOffset() {
		return 0;
	}

	public boolean isSplit(ItemPredicate node) {
		return keys.contains(node);
	}

	/**
	 * outerSection must be set through setOuterSection before this and getRightMarginWidth are used;
	 * otherwise they throw a NullPointerException.
	 */
	public float getLeftMarginWidth() {
		return outerSection.getMargins().getSpaceWidth();
	}

	@Override
	public float getRightMarginWidth() {
		return outerSection.getMargins().getTrailing();
	}

	public float getPageWidth() {

		return state.getPageWidth();
	}

	public void addItem(LayoutElement item) {
		// Each item is wrapped in a FloatingItem bound to this page, and the map, the list and
		// lastItem hold the wrapper, not item.
		LayoutElement drawable = new FloatingItem(item, this);
		itemsByKey.put(drawable.getStyle(), drawable);
		lastItem = drawable;
		items.add(drawable);
	}

	@Override
	public void addBlock(LayoutElement block) {
		addItem(block);

	}

	public float getPreferredWidth() {
		// Returns the top margin setting, the same value computeContentOffset starts from.
		return state.getMargins().getHeight();
	}

	public float getContentBottom() {
		// Example: a 792-high page with a bottom setting of 72 gives 720; header and footer growth
		// is not applied here.
		return state.getPageHeight() - state.getMargins().getBaseline();
	}

	public void setLastOverflow(boolean lastOverflow) {
		this.lastOverflow = lastOverflow;
	}

	public float getPageHeight() {

		return state.getPageHeight();
	}

	public boolean fitsHeight() {
		return lastOverflow;
	}

	public void clearItems() {
		itemsByKey.clear();
		items.clear();
		lastItem = null;
	}

	public void addKey(ItemPredicate node) {
		keys.add(node);
	}

	private Element2 outerSection;

	public void setOuterSection(Element2 state) {
		this.outerSection = state;

	}

	public float getLinesBottom() {
		// Example: offset top 72 and 300 of rows give 372.
		float p = computeContentOffset()[1];
		p += linesHeight;
		return p;
	}

	public float getMinimumOffset() {
		return 0;
	}

	public List<LayoutElement2> getChildren() {
		// Header and footer are added even when null, so callers may get null entries; the rows
		// follow in order.
		List<LayoutElement2> items = new ArrayList<LayoutElement2>();
		items.add(header);
		items.add(footer);
		items.addAll(lines);
		
		return items;
	}
	
	@Override
	public List<? extends LayoutElement2> getContentList() {
		// Extends getChildren with the children of each placed item.
		List<LayoutElement2> items = getChildren();
		Iterator<LayoutElement> it = itemsIterator();
		while(it.hasNext()) {
			LayoutElement element = it.next();
			items.addAll(element.getChildren());
		}
		return items;
	}

	public boolean isLastLineEmpty() {
		if (!lines.isEmpty()) {
			RowBox lastLine = lines.get(lines.size() - 1);
			// True only when the last row ends with a break; false when there are no rows.
			return lastLine.endsWithBreak();
		}
		return false;
	}

	public boolean hasPositiveLinesHeight() {
		if (linesHeight > 0) {
			return true;
		}
		return false;
	}

	public Node2 getStyle(ItemPredicate node) {
		// Style state is kept in the shared LayoutState rather than on the page, so resetAll
		// leaves it in place.
		return resolver.getState(node);
	}

	public void setStyle(ItemPredicate key, Node2 state) {
		resolver.putState(key, state);

	}
	
	public Element2 getOuterSection() {
		return outerSection;
	}
	
	private FootnoteArea footnoteArea;
	
	public FootnoteArea getFootnoteArea() {
		// Built on first request. The FootnoteArea constructor reads the left and right margins,
		// so setOuterSection must have been called first. Any failure is wrapped and passed to
		// LicenseValidator.rethrowIfDev; if that returns, the field stays null and the next call
		// tries again.
		if ( footnoteArea == null ) {
			try {
				footnoteArea = new FootnoteArea(this, resolver.getSettings().getFootnotes());
				// getParentBottom calls back into this method, which now returns the assigned
				// field instead of building a second area.
				footnoteArea.setDescent(getParentBottom());
			} catch ( Exception e ) {
				LicenseValidator.rethrowIfDev( new RuntimeException( e ) );
			}
		}
		return footnoteArea;
	}

	public List<RowBox> getLines() {
		return lines;
	}
}
