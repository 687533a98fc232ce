/*
 * Collects layout items for one paragraph and tracks a running position, the width still pending
 * after the last item, and the padded maximum extents of all items. justify breaks each item into
 * its word parts, positions them again, drops spaces at the ends, and spreads the leftover width
 * over the remaining spaces. reverseRuns and reverseOddLevels reorder items by the level in
 * getBreakType. collectTextItems pairs text items that share a run and records the tallest content
 * between them. Painting, visiting, text and annotation output all walk the items list in its
 * current order.
 */
package com.solvalio.ib.layout;

import com.solvalio.layout.LineStyle;
import com.solvalio.bb.text.node.InlineNode;
import com.solvalio.layout2.AbstractBox;
import com.solvalio.layout2.BlankElement;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.ib.layout2.Combinable;
import com.solvalio.ib.layout2.LayoutItem;
import com.solvalio.ib.layout2.SpaceItem;
import com.solvalio.ib.layout2.TextItem;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class Paragraph2
{
	/**
	 * justify replaces this with a subList view over the flattened list, so later reads see that
	 * view rather than the list built by add.
	 */
	private List<LayoutItem> items = new ArrayList<LayoutItem>();
	/**
	 * Start position for the next item with positive advance: the sum of committed advances plus
	 * the gaps carried in pendingSpace.
	 */
	private float yOffset;
	/**
	 * Width not yet committed to yOffset: the last advancing item's width minus its advance, plus
	 * the widths of any zero-advance items since then.
	 */
	private float pendingSpace;
	private float leftExtent;
	private float rightExtent;
	private float topExtent;
	private float bottomExtent;
	private boolean justified;
	private boolean hasBreakable;
	/**
	 * Comes from the most recent TextItem and is kept for later non-text items until another
	 * TextItem replaces it.
	 */
	private float innerPadding;
	private boolean endsWithBreak = false;

	public void add(LayoutItem item)
	{
		// Once set, this flag stays true even if later items are not breaks.
		if (item.isBreak())
			endsWithBreak = true;
		
		// Positioning happens before the item is stored, so a TextItem's start reflects only the
		// items added before it.
		placeItem(item);
		items.add(item);

		if (item instanceof TextItem)
		{
			LineStyle style = ((TextItem)item).getRun().getMetrics();
			
			// With a dash offset of 1 and a line width of 0.5, every extent below gets 1.5 added.
			innerPadding = style.getDashOffset() + style.getLineWidth();
		}
		
		// Each extent is a running maximum that starts at 0, so it never drops below 0 or shrinks.
		leftExtent = Math.max(leftExtent, item.getAscent()+innerPadding);
		rightExtent = Math.max(rightExtent, item.getBottomOffset()+innerPadding);
		topExtent = Math.max(topExtent, item.getTopOffset()+innerPadding);
		bottomExtent = Math.max(bottomExtent, item.getDescent()+innerPadding);

		// Sticky: after any breakable item is added, later items cannot clear this flag.
		if (!hasBreakable)
		{
			hasBreakable = item.isBreakable();
		}
	}

	private void placeItem(LayoutItem item)
	{
		// Example: item A has advance 10 and width 12, so it starts at 0, yOffset becomes 10 and
		// pending becomes 2. A zero-advance item of width 3 raises pending to 5. Item B then
		// starts at 15.
		if (item.getAdvance() > 0)
		{
			yOffset += pendingSpace;
			
			if (item instanceof TextItem)
			{
				((TextItem) item).setStart(yOffset);
			}
			
			yOffset += item.getAdvance();
			// This replaces pending rather than adding to it, because the earlier pending amount
			// was already folded into yOffset above.
			pendingSpace = item.getWidth() - item.getAdvance();
		}
		else
		{
			pendingSpace += item.getWidth();
		}
	}

	public float getHeight()
	{
		return yOffset + pendingSpace;
	}

	public float getYOffset()
	{
		return yOffset;
	}

	public float getLeftExtent()
	{
		return leftExtent;
	}

	public float getRightExtent()
	{
		return rightExtent;
	}

	public void justify(float width, boolean rtl)
	{
		// Only the first call has any effect; later calls are ignored even with a different width.
		if (justified) return;
		else justified  = true;

		flattenItems(rtl);
		
		List<LayoutItem> paddingTarget;

		// Both views share the flattened list. items loses the spaces at one end only, while
		// paddingTarget is taken from items and so loses the spaces at both ends.
		if (rtl)
		{
			items = subListAfterSpacers();
			paddingTarget = subListBeforeSpacers();
		}
		else
		{
			items = subListBeforeSpacers();
			paddingTarget = subListAfterSpacers();
		}

		int spaceCount = 0;
		for (LayoutItem item : paddingTarget)
		{
			if (item instanceof SpaceItem)
			{
				spaceCount++;
			}
		}

		if ( spaceCount == 0)
		{
			// Without inner spaces, yOffset keeps the flattened total and pendingSpace is left as
			// flattening set it.
			return;
		}
		
		// Example: width 100, yOffset 88 and 3 spaces give 4 extra per space. If yOffset exceeds
		// width, the value is negative.
		float expansion = (width - yOffset) / spaceCount;

		// pendingSpace is set to zero so getHeight reports exactly the target width.
		yOffset = width;
		pendingSpace = 0;
		
		float start = 0;
		
		for (LayoutItem item : paddingTarget)
		{
			// Lefts restart at 0 with the first non-space item. start grows by getWidth, which is
			// read after the extra width has been set.
			item.setLeft(start);
			if (item instanceof SpaceItem)
			{
				((SpaceItem) item).setExtraWidth(expansion);
			}
			start += item.getWidth();
		}
		
	}

	private List<LayoutItem> subListAfterSpacers()
	{
		int start = 0;
		
		// Counts the leading SpaceItems, which gives the index of the first item that is not a
		// space.
		for (ListIterator<LayoutItem> i = items.listIterator(); i.hasNext();)
		{
			if (i.next() instanceof SpaceItem)
				start++;
			else
				break;
		}
		
		int end = items.size();
		return items.subList(start, end);
	}

	private List<LayoutItem> subListBeforeSpacers()
	{
		int size = items.size();
		
		if (size <= 0) return items.subList(0,0);
		
		int end = size;
		
		// Walks backward from the end and stops at the last item that is not a space.
		for (ListIterator<LayoutItem> i = items.listIterator(end); i.hasPrevious() && end > 0;)
		{
			if (i.previous() instanceof SpaceItem)
				end--;
			else
				break;
		}
		return items.subList(0, end);
	}

	private void flattenItems(boolean rtl)
	{
		// Positions are recomputed from scratch while each item is replaced by its parts
		pendingSpace = yOffset = 0;
		
		// The old list is kept for iteration while the replacement list is filled.
		List<LayoutItem> oldItems = items;
		items = new ArrayList<>();
		 
		for (LayoutItem item : oldItems)
		{
			List<? extends LayoutItem> parts = item.splitWords();
			
			for (LayoutItem p : parts)
			{
				// Parts are placed in logical order before any reversal, so text start positions
				// follow reading order.
				placeItem(p);
			}

			// Only the parts inside one item are reversed; the order of the original items is
			// kept.
			if (rtl)
				Collections.reverse(parts);
			
			items.addAll(parts);
			
		}
	}

	private float getContentWidth()
	{
		return leftExtent + rightExtent;
	}

	public boolean isJustifiable()
	{
		// Requires at least one breakable item and a positive sum of left and right extents.
		if (hasBreakable && getContentWidth() > 0)
			return true;
		return false;
	}

	public void accept(ContentVisitor handler) throws OfficeException, PDFException
	{
		for (LayoutItem item : items)
		{
			item.accept(handler);
		}
		// The handler visits every item before it visits the paragraph itself.
		handler.visitParagraph(this);
	}

	public void paint(Graphics2D g2d) throws OfficeException
	{
		AffineTransform original = g2d.getTransform();
		
		if (!items.isEmpty())
		{
			// Drawing begins at the first item's left, and each later item is offset by the widths
			// before it. The saved transform is restored at the end.
			g2d.translate(items.get(0).getLeft(), 0);
		}
		for (LayoutItem item : items)
		{
			item.paint(g2d);
			g2d.translate(item.getWidth(), 0);
		}
		
		g2d.setTransform(original);
	}

	public boolean isEmpty()
	{
		return items.isEmpty();
	}
	
	@Override
	public String toString()
	{
		StringBuffer text = new StringBuffer();
		
		for (LayoutItem item : items)
		{
			text.append(item.toString());
		}
		return text.toString();
	}

	public List<TextItem> collectTextItems()
	{
		List<TextItem> textItems = new ArrayList<>();
		
		// Items before the first opener are ignored. The opener is the first TextItem whose run is
		// not EMPTY_NODE. A later TextItem with the same run closes the span.
		float widest = 0;
		TextItem dummy = null;
		for (LayoutItem item : items)
		{
			if (item instanceof TextItem)
			{
				InlineNode node = ((TextItem) item).getRun();
				
				if (dummy == null)
				{
					if (!node.isSameAs(InlineNode.EMPTY_NODE))
					{
						dummy = (TextItem) item;
						textItems.add(dummy);
					}
				}
				else if (dummy.getRun().isSameAs(node))
				{
					// Example: opener T, then an image with height 20 and ascent 15, then one with
					// height 12, then T again. T's top becomes 20 and its offset 15, and the
					// closer's top also becomes 20.
					dummy = null;
					((TextItem) item).setTop(widest);
					textItems.add((TextItem) item);
					widest = 0;
				}
				else
				{
					//this shouldn't happen
					assert(false);
				}

			}
			else if (dummy != null)
			{
				if (item.getHeight() > widest)
				{
					widest = item.getHeight();
					dummy.setTop(widest);
					dummy.setOffset(item.getAscent());
				}
			}
		}
		
		return textItems;
	}


	public void applyAlignment(boolean leftToRight)
	{
		if (items.isEmpty()) return;
		// Left-to-right marks the first item true, right-to-left marks the last item false.
		// Clearing pendingSpace makes getHeight equal yOffset.
		items.get(leftToRight ? 0 : items.size()-1).setMarked(leftToRight);
		pendingSpace = 0;
	}

	public boolean contains(ItemPredicate endCondition)
	{
		for (LayoutItem item : items)
		{
			if (item.anyMatch(endCondition))
				return true;
		}
		return false;
	}

	public void removeTrailingSpacers()
	{
		// Positions and extents are not recalculated after removal.
		while (!items.isEmpty() && items.get(items.size()-1) instanceof BlankElement)
		{
			items.remove(items.size()-1);
		}
	}

	public void reverseRuns()
	{
		// Treats getBreakType as a nesting level. Example: levels [0,1,1,2,0]. Level 2 reverses
		// only the single item at level 2, then level 1 reverses positions 1 to 3, giving
		// [0,2,1,1,0].
		int maxLevel = 0;
		
		for (LayoutItem item : items)
		{
			maxLevel = Math.max(maxLevel, item.getBreakType());
		}
		
		for (int level = maxLevel; level >= 1; level--)
		{
			int start = 0;
			int end = 0;
			while (start < items.size() && end < items.size())
			{
				while(start < items.size() && items.get(start).getBreakType() < level)
				{
					start++;
				}
				
				if (start >= items.size()) break;
				end = start;
				
				while (end < items.size() && items.get(end).getBreakType() >= level)
				{
					end++;
				}
				
				Collections.reverse(items.subList(start, end));
				// Searching continues after the run just reversed, so runs never overlap within
				// one level.
				start = end;
			}
		}
	}

	public void reverseOddLevels()
	{
		int maxLevel = 0;
		
		for (LayoutItem item : items)
		{
			maxLevel = Math.max(maxLevel, item.getBreakType());
		}
		
		// Starts at the highest odd level and steps by two. Example: a maximum of 4 processes
		// levels 3 and 1.
		if (maxLevel % 2 == 0)
			maxLevel--;
		
		for (int level = maxLevel; level >= 1; level -= 2)
		{
			int start = 0;
			int end = 0;
			while (start < items.size() && end < items.size())
			{
				while(start < items.size() && items.get(start).getBreakType() < level)
				{
					start++;
				}
				
				if (start >= items.size()) break;
				end = start;
				
				while (end < items.size() && items.get(end).getBreakType() >= level)
				{
					end++;
				}
				
				reverseLevel(items.subList(start, end), level);
				start = end;
			}
		}
	}

	/**
	 * Reverses the items at exactly this level but keeps each group of higher-level items in its
	 * own order. Example: [x1, a3, b3, y1] becomes [y1, a3, b3, x1].
	 */
	private void reverseLevel(List<LayoutItem> levelRun, int level)
	{
		List<LayoutItem> reversed = new ArrayList<>(levelRun.size());
		
		for (int i = levelRun.size() -1; i >=0; i--)
		{
			LayoutItem li = levelRun.get(i);
			if (li.getBreakType() == level)
				reversed.add(li);
			else
			{
				int j = i -1;
				while (j >= 0)
				{
					if (levelRun.get(j).getBreakType() > level)
						j--;
					else
						break;
				}
				
				List<LayoutItem> more = levelRun.subList(j+1, i +1);
				reversed.addAll(more);
				// After the loop decrement, i lands on j, the item just before the group that was
				// copied.
				i = j + 1;
			}
		}
		
		// Copies back through the view into items. The sizes match because each element was added
		// exactly once.
		Collections.copy(levelRun, reversed);
	}

	public List<? extends AbstractBox> getItems()
	{
		return items;
	}

	public Combinable mergeDecorations()
	{
		Combinable cb = null;
		
		for (LayoutItem item : items)
		{
			// Merges borders in item order. The result is null when there are no items.
			Combinable other = item.getBorder();
			if (cb == null)
			{
				cb = other;
			}
			else
				cb = cb.merge(other);
		}
		return cb;
	}

	public String getText()
	{
		StringBuffer text = new StringBuffer();
		
		for (LayoutItem item : items)
		{
			// Joins the item texts with no separator.
			text.append(item.getText());
		}
		
		return text.toString();
	}

	public void collectAnnotations(List<LayoutElement> annots) throws OfficeException
	{
		for (LayoutItem item : items)
		{
			item.collectAnnotations(annots);
		}
		
	}

	public boolean endsWithBreak()
	{
		return endsWithBreak;
	}

	public float getTopExtent()
	{
		return topExtent;
	}

	public float getBottomExtent()
	{
		return bottomExtent;
	}
}
