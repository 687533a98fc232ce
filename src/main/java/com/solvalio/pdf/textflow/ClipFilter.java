/*
 * Collects the text ranges of a content tree that fall inside a clip shape, by walking the tree as
 * a visitor. A container wholly inside the clip adds one range over all its lines, and a text run
 * node adds the ranges its own hitRanges returns. For a container the clip only crosses, each
 * child is visited against an empty view at the end of the shared list. The child's new ranges are
 * then rewritten relative to the container. The first of them is merged into the range before it
 * when a RouteSegment walk between the two succeeds.
 */
package com.solvalio.pdf.textflow;

import com.solvalio.pdf.textflow.ContentElement.Position2;
import com.solvalio.pdf.textflow.Element2.IndexedPosition;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class ClipFilter extends DefaultContentVisitor {

	/**
	 * Output list shared by the whole walk, temporarily replaced by an empty end-of-list view
	 * while a child is visited.
	 */
	private List<Position2[]> ranges;
	private Shape clip;

	public ClipFilter(List<Position2[]> ranges, Shape clip) {
		this(ranges, clip, null, null);
	}

	protected ClipFilter(List<Position2[]> ranges, Shape clip,
			Element2 container, ContentElement owner) {
		this.ranges = ranges;
		this.clip = clip;
	}
	
	@Override
	public void visit(Element2 b) 
	{
		Rectangle2D bounds = b.getBounds();
		
		if (bounds == null)
			return;
		
		// Full containment needs no per-line test: a block of 3 lines yields {Position2(0),
		// Position2(3)}, whose end is one past the last line.
		if (clip.contains(bounds)){
			Position2[] entireBlock = new Position2[]{new Position2(0), new Position2(b.getLines().size())};
			ranges.add(entireBlock);
		}
		else if (clip.intersects(bounds))
		{
			List<? extends ContentElement> children = b.getLines();
			int index = 0;
			
			for (ContentElement se : children) 
			{
				// Size before the child runs, so the ranges this child adds start at rangeIndex.
				int rangeIndex = ranges.size();
				List<Position2[]> oldRanges = ranges;
				// A subList view writes through to the backing list, so the child appends at the
				// end of the real list yet sees only its own ranges; the field is restored before
				// the list is changed any other way.
				ranges = ranges.subList(rangeIndex, rangeIndex);
				
				se.accept(this);
				ranges = oldRanges;
				offsetRanges(index++, rangeIndex, b);
			}
			
			return;
		}
	}

	private void offsetRanges(int pos, int fromWhere, Element2 b) {
		
		// Wraps both ends of each range the child added, so a child-local position p in child 1
		// becomes IndexedPosition(1, p), relative to b.
		for (Position2[] range : ranges.subList(fromWhere, ranges.size())) {
			range[0] = new IndexedPosition(pos, range[0]);
			range[1] = new IndexedPosition(pos, range[1]);
		}
		
		joinRanges(fromWhere, b);
	}

	private void joinRanges(int i, Element2 b) {
		// A join needs a range before fromWhere and at least one new range at it; otherwise
		// nothing is merged, and only the first new range is ever tried.
		if (i <=0 || i >= ranges.size()) return;
		
		Position2[] prevRange = ranges.get(i-1);
		Position2[] currentRange = ranges.get(i);
		
		RouteSegment segment = new RouteSegment(prevRange[1], currentRange[0]);
		b.accept(segment);
		
		// The previous range is stretched to the current end and the current one dropped, so two
		// touching selections become one.
		if (segment.isValid()){
			prevRange[1] = currentRange[1];
			ranges.remove(i);
		}
	}
	
	@Override
	public void visit(TextRunNode n) 
	{
		//sort out clip ranges
		ranges.addAll(n.hitRanges(clip));
	}
}
