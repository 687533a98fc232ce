/*
 * Puts text blocks into reading order by recursive cutting. Each set of blocks is held in two
 * orderings: by left edge ascending and by bottom descending. classify picks an x cut, a y cut or
 * no cut from the gaps and overlaps in those orderings. The parts are ordered recursively and then
 * woven back together by interleave or interleaveReverse, which join overlapping blocks into
 * composite nodes. Sets that cannot be cut are merged run by run through the blocks' join methods.
 * Separate static helpers merge two ordered lists by bottom or by left, and cluster text runs
 * whose angles lie close together on the circle.
 */
package com.solvalio.pdf.textflow;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Orders text blocks by recursively cutting them into columns and rows
 * and merging the resulting pieces back together.
 */
public class ReadingOrder {
	/**
	 * Full turn in radians; angleDiff adds it to wrap negative differences, and groupByAngle adds
	 * it to angles that fall behind the largest circular gap so they stay ascending.
	 */
	private static final double twoPi = Math.PI*2;

	
	/**
	 * Puts the given blocks into reading order.
	 * 
	 * @param boxes
	 * @return
	 */
	public List<Block> order(List<Block> boxes){	
		// Zero or one block needs no ordering, and the input list itself is returned. This also
		// keeps classify from reading two boxes out of a shorter list.
		if (boxes.size() < 2){
			return boxes;
		}
		
		// Both copies hold the same blocks: horizontalBoxes is sorted by left edge ascending
		// (sortedByTop sorts by left), and vertical is sorted by bottom descending.
		LinkedList<Block> horizontalBoxes = sortedByTop(boxes);
		LinkedList<Block> vertical = sortedByBottom(boxes);
		// BoxPair's constructor takes the bottom-sorted list first and the left-sorted one second.
		return orderSegments(new BoxPair(vertical, horizontalBoxes), false);
	}
	
	private List<Block> orderSegments(BoxPair boxPair, boolean fromColumn){
		// No cut means the set is merged as one column. An x cut recurses into the parts left and
		// right of it, and a y cut recurses into the parts on either side of it by bottom value.
		Classification classification = classify(boxPair);
		 
		if (!classification.applicable) {
			return orderColumns(boxPair, fromColumn);				
		} else if (classification.horizontal) {					
			return orderSplitHorizontal(boxPair, classification.cut, fromColumn);
		} else {
			return orderSplitVertical(boxPair, classification.cut, fromColumn);				
		}
	}
	
	/**
	 * Orders a pair that cannot be cut any further.
	 * @param boxPair
	 * @param fromColumn
	 * @return
	 */
	private List<Block> orderColumns(BoxPair boxPair, boolean fromColumn){
		
		// The first pass fuses left-sorted neighbours with joinWith. The survivors are re-sorted
		// by bottom descending, and a second pass fuses neighbours with joinFrom, which can meet
		// blocks that were not adjacent in left order.
		List<Block> rows = mergeRuns(boxPair.horizontalBoxes, false);
		sortByBottomDesc(rows);
		// Do some more merging as well as fix some mis-sorting
		return mergeRuns(rows, true);
	}
	
	/**
	 * Merges consecutive boxes of the list where they can be combined.
	 * @param horizontalBoxes
	 * @return
	 */
	private List<Block> mergeRuns(List<Block> horizontalBoxes, boolean alreadySorted){
		// Callers must pass a non-empty list; with assertions off, an empty list makes next()
		// throw NoSuchElementException.
		assert !horizontalBoxes.isEmpty();
		ListIterator<Block> runner = horizontalBoxes.listIterator();
		Block current = runner.next();
		
		List<Block> merged = new ArrayList<Block>();
		
		while (runner.hasNext()){
			Block next = runner.next();
			Block possible = null;
			if (alreadySorted) {
				// joinFrom is used for bottom-sorted input and joinWith for left-sorted input; a
				// null result means the pair cannot be joined.
				possible = current.joinFrom(next);
			} else {
				possible = current.joinWith(next);
			}

			// A successful join becomes the new current, so it can absorb further neighbours;
			// otherwise current is final. Example: for A, B, C, where A joins B but AB does not
			// join C, the result is [AB, C]. Input order is kept.
			if (possible != null) {
				current = possible;
			}
			else {
				merged.add(current);
				current = next;
			}
		}
		
		//Merge the last block
		merged.add(current);

		return merged;
	}
	

	
	/**
	 * Decides whether the pair can be cut, and if so whether horizontally
	 * (at an x position) or vertically (at a y position).
	 * 
	 * @param pair
	 * @return
	 */
	private Classification classify(BoxPair pair){
		// minHorizontalCutRight is the running maximum right edge over valid boxes, seeded with
		// the first box's right. maxGap is the largest distance from that edge to a later box's
		// left, and maxHorizontalCut is the left edge where that gap ends.
		Iterator<Block> hRunner = pair.horizontalBoxes.iterator();
		
		// With fewer than two boxes there is nothing to cut; this also guards the two next() calls
		// below.
		if (pair.horizontalBoxes.size() < 2) {
			return new Classification(false, false, 0);
		}
		
		Block b1 = hRunner.next();
		Block b2 = hRunner.next();
		
		// maxHorizontalCutRight starts at the first right edge and is lowered by boxes whose right
		// does not pass the running edge. minWeight tracks the narrowest width.
		double maxHorizontalCut = b2.getLeft();
		double maxHorizontalCutRight = b1.getRight();
		double minHorizontalCutLeft = b1.getLeft();
		double minHorizontalCutRight = b1.getRight();
		double hLastLeft = b2.getLeft();
		double maxGap = b2.getLeft() - b1.getRight();
		double minWeight = Math.min(b1.getRight() - b1.getLeft(), b2.getRight() - b2.getLeft());
		
		// A box that fails isValid never pushes the running right edge, so later gaps are still
		// measured from the valid boxes' edge.
		if (b2.getRight() > minHorizontalCutRight && b2.isValid()) {
			minHorizontalCutRight = b2.getRight();
		} 
		else if (b2.getRight() <= minHorizontalCutRight) {
			maxHorizontalCutRight = b2.getRight();
		}
		
		while (hRunner.hasNext()){
			Block next = hRunner.next();
			double currLeft = next.getLeft();
			// The gap is taken before this box updates the running edge, so a negative value means
			// the box starts inside text already seen.
			double gap = currLeft - minHorizontalCutRight;
			
			if (gap > maxGap){
				maxGap = gap;
				maxHorizontalCut = currLeft;
			}
			
			double right = next.getRight();
			if (right > minHorizontalCutRight && next.isValid()) {
				minHorizontalCutRight = right;
			}
			else if (right < maxHorizontalCutRight) {
				maxHorizontalCutRight = right;			
			}
			
			hLastLeft = currLeft;
			minWeight = Math.min(minWeight, right - currLeft);
		}
		
		// hOverlap holds when the smallest tracked right edge passes the last box's left by more
		// than half the narrowest width. Example: 50, 40 and width 15 give 10/15 = 0.67 > 0.5. A
		// width of zero or less falls back to a touch test instead of dividing by it.
		boolean hOverlap;
		if (minWeight <= 0){
			hOverlap = (maxHorizontalCutRight - hLastLeft) >= 0;
		} else {			
			hOverlap = (maxHorizontalCutRight - hLastLeft)/minWeight > 0.5;
		}
		// The first box spans the whole run
		boolean bFirstSpans = minHorizontalCutRight == b1.getRight();
		
		
		// Listing vertical statistics
		
		Iterator<Block> vRunner = pair.vertical.iterator();	

		// The vertical pass reuses b1, b2 and minWeight. From here on, b1 is the box with the
		// largest bottom, which the cut choices below depend on.
		b1 = vRunner.next();
		b2 = vRunner.next();
		
		// maxVerticalCutBottom is the running minimum top over valid boxes. maxVGap is the largest
		// value of that minimum minus a later box's bottom, and maxVerticalCut is that box's
		// bottom. minVerticalCutBottom ends as the smallest bottom and minVerticalCutTop as the
		// largest top.
		double maxVerticalCut = b2.getBottom();
		double maxVerticalCutBottom = b1.getTop();
		double minVerticalCutBottom = b2.getBottom();
		double minVerticalCutTop = b1.getTop();
		double maxVGap = b1.getTop() - b2.getBottom();
		minWeight = Math.min(b1.getBottom() - b1.getTop(), b2.getBottom() - b2.getTop());

		
		if (b2.getTop() < maxVerticalCutBottom && b2.isValid()) {
			maxVerticalCutBottom = b2.getTop();
		}
		else if (b2.getTop() >= maxVerticalCutBottom) {
			minVerticalCutTop = b2.getTop();
		}
		
		while (vRunner.hasNext()){
			Block next = vRunner.next();
			double bottom = next.getBottom();
			double gap = maxVerticalCutBottom - bottom;
			
			if (gap > maxVGap){
				maxVGap = gap;
				maxVerticalCut = bottom;
			}
			
			double top = next.getTop();
			if (top < maxVerticalCutBottom && next.isValid()) {
				maxVerticalCutBottom = top;
			}
			
			minVerticalCutBottom = bottom;
			minVerticalCutTop = Math.max(minVerticalCutTop, top);
			minWeight = Math.min(minWeight, (bottom - top));
		}
		
		// Mirrors hOverlap by comparing the smallest bottom with the largest top. Example: 100 and
		// 90 with shortest height 12 give 10/12 > 0.5, so the boxes overlap in y.
		boolean vOverlap;
		if (minWeight <= 0){ //== 0 means either every element has spanned or the elements at the boundary just happen to touch
			vOverlap = (minVerticalCutBottom - minVerticalCutTop) >= 0;
		} else {
			vOverlap = (minVerticalCutBottom - minVerticalCutTop)/minWeight > 0.5;
		}
		
		boolean vFirstSpans = maxVerticalCutBottom == b1.getBottom();

		/* Start basic classification */
		
		if ((hOverlap || bFirstSpans) && !vOverlap && !vFirstSpans){
			// Boxes that overlap in x but not in y form rows, so a y cut is chosen. splitByY puts
			// bottoms greater than the cut in its first part, so the gap cut is used only when it
			// is below b1's bottom. Otherwise the midpoint is used, e.g. (100 + 40)/2 = 70, which
			// lies between the largest and smallest bottoms when they differ.
			if (b1.getBottom() > maxVerticalCut) {
				return new Classification(true, false, maxVerticalCut);
			}
			return new Classification(true, false, (b1.getBottom() + minVerticalCutBottom)/2);
		}
		if ((vOverlap || vFirstSpans) && !hOverlap && !bFirstSpans){
			// The column case mirrors the row case. splitByX puts lefts smaller than the cut on
			// the left, and minHorizontalCutLeft is the leftmost left, so the gap cut needs to be
			// greater than it. Otherwise the midpoint of the leftmost and last left edge is used.
			if (minHorizontalCutLeft < maxHorizontalCut) {
				return new Classification(true, true, maxHorizontalCut);
			}
			return new Classification(true, true, (minHorizontalCutLeft + hLastLeft)/2);
		}
		// Overlap or spanning signals in both directions leave no clean cut, so the set is merged
		// as one column.
		if (hOverlap || vOverlap || bFirstSpans || vFirstSpans){
			return new Classification(false, false, 0);
		}
		
		/* End basic check */
		
		if (maxVGap > 0 && maxGap > 0){
			// With positive gaps in both directions, the four quadrants decide which cut wins.
			return classifyRegions(pair, maxVerticalCut, maxHorizontalCut);
		}
		
		if (maxVGap < 0 && maxGap < 0){			
			// With both gaps negative, a y cut is forced. A cut value of at least b1's bottom, or
			// below the smallest bottom, is replaced by their midpoint.
			if (maxVerticalCut >= b1.getBottom() || maxVerticalCut < minVerticalCutBottom) {
				maxVerticalCut = (b1.getBottom() + minVerticalCutBottom)/2;
			}
			return new Classification(true, false, maxVerticalCut);
		}		
				
		// With mixed signs, the larger gap wins if its cut falls inside the boxes as above;
		// otherwise the other direction's gap cut or a midpoint is used.
		if (maxVGap > maxGap && b1.getBottom() > maxVerticalCut){
			return new Classification(true, false, maxVerticalCut);
		}
		else if (minHorizontalCutLeft < maxHorizontalCut){
			return new Classification(true, true, maxHorizontalCut);
		}
		else if (maxVGap > maxGap){ 
			return new Classification(true, false, (b1.getBottom() + minVerticalCutBottom)/2);				
		}			
		else { //maxVGap <= maxGap
			return new Classification(true, true, (minHorizontalCutLeft + hLastLeft)/2);
		}
	}
	
	/**
	 * Picks between the two candidate cuts by comparing how well the four
	 * resulting quadrants line up.
	 * 
	 * @param pair
	 * @param maxVerticalCut
	 * @param maxHorizontalCut
	 * @return
	 */
	private Classification classifyRegions(BoxPair pair, double maxVerticalCut, double maxHorizontalCut){
		// These are the union rectangles of the four quadrants formed by both cuts; each stays
		// null until a box falls in it.
		Rectangle2D lt = null;
		Rectangle2D lb = null;
		Rectangle2D rt = null;
		Rectangle2D rb = null;
		
		
		for (Block b: pair.horizontalBoxes){
			if (b.getLeft() < maxHorizontalCut){
				if (b.getBottom() > maxVerticalCut){
					if (lt == null){
						// Rectangle2D.add grows the rectangle it is called on, so the first box is
						// cloned rather than grown in place.
						lt = (Rectangle2D) b.getBox().clone();
					}
					else {
						lt.add(b.getBox());
					}
				} else {
					if (lb == null){
						lb = (Rectangle2D) b.getBox().clone();
					}
					else {
						lb.add(b.getBox());
					}
				}
			} else {
				if (b.getBottom() > maxVerticalCut){
					if (rt == null){
						rt = (Rectangle2D) b.getBox().clone();
					}
					else {
						rt.add(b.getBox());
					}
				} else {
					if (rb == null){
						rb = (Rectangle2D) b.getBox().clone();
					}
					else {
						rb.add(b.getBox());
					}
				}
			}
		}

		// If lt or lb is empty, the y cut is taken, and if rt is empty, the x cut is taken. An
		// empty rb is allowed and counts as full overlap on that side below.
		if (lt == null || lb == null) {
			return new Classification(true, false, maxVerticalCut);
		}
		if (rt == null){
			return new Classification(true, true, maxHorizontalCut);
		}
		
		// The shared y span of lt and rt is divided by the span from the larger minY to the larger
		// maxY. Multiplying by the same ratio for lb and rb gives yOverlap, which is high when the
		// sides line up as rows.
		double topOverlap = (Math.min(lt.getMaxY(), rt.getMaxY()) - Math.max(lt.getMinY(), rt.getMinY()))/
		(Math.max(lt.getMaxY(), rt.getMaxY()) - Math.max(lt.getMinY(), rt.getMinY()));
		
		double bottomOverlap = (rb == null)?1.0:(Math.min(lb.getMaxY(), rb.getMaxY()) - Math.max(lb.getMinY(), rb.getMinY()))/
		(Math.max(lb.getMaxY(), rb.getMaxY()) - Math.max(lb.getMinY(), rb.getMinY()));
		
		double yOverlap = topOverlap*bottomOverlap;

		// xOverlap shows how well each side's upper and lower quadrants line up as columns.
		// Example: lt over x 0..100 and lb over 10..90 give 80/80 = 1. The x cut wins above 0.55
		// or when it beats yOverlap.
		double leftOverlap = overlap(lt.getMinX(), lt.getMaxX(), lb.getMinX(), lb.getMaxX());
		double rightOverlap = (rb == null)?1.0:overlap(rt.getMinX(), rt.getMaxX(), rb.getMinX(), rb.getMaxX());
		
		double xOverlap = rightOverlap*leftOverlap;
		if (xOverlap > 0.55 || xOverlap > yOverlap){
			return new Classification(true, true, maxHorizontalCut);
		}
		else {
			return new Classification(true, false, maxVerticalCut);
		}
	}
	
	private double overlap(double x0, double x1, double y0, double y1){
		// Returns the shared length of two intervals divided by the shorter one, floored at 0.
		// Example: (0,100) and (10,90) give 80/80 = 1.0; disjoint intervals give 0.
		double o = (Math.min(x1, y1) - Math.max(x0, y0));		
		return Math.max(0, o/Math.min(x1-x0, y1-y0));
	}
	
	/**
	 * Cuts the pair at the given x position and orders both sides.
	 * @param pair
	 * @param cut
	 * @param fromColumn
	 * @return
	 */
	private List<Block> orderSplitHorizontal(BoxPair pair, double cut, boolean fromColumn){
		BoxPair[] subcolumns = splitByX(pair, cut);
		BoxPair left = subcolumns[0];
		BoxPair right = subcolumns[1];
		
		// Both sides recurse with fromColumn false. The parent's flag goes to interleave, which
		// re-sorts the result by left edge when it is true.
		List<Block> l = orderSegments(left, false);
		List<Block> r = orderSegments(right, false);
		
		return interleave(l, r, fromColumn, false);
	}
	
	
	/* Splits the pair into the boxes left of the given x and the rest. */
	private BoxPair[] splitByX(BoxPair pair, double left){
		LinkedList<Block> lh = new LinkedList<Block>();
		LinkedList<Block> lv = new LinkedList<Block>();
		LinkedList<Block> rh = new LinkedList<Block>();
		LinkedList<Block> rv = new LinkedList<Block>();
		
	
		// Filtering each ordering keeps its sort order, so both halves are valid BoxPairs without
		// re-sorting. The same test on both lists sends each box to the same side in both.
		for(Block b: pair.horizontalBoxes){
			if (b.getLeft() < left){
				lh.add(b);
			} else {
				rh.add(b);
			}
		}
		for(Block b: pair.vertical){
			if (b.getLeft() < left){
				lv.add(b);
			} else {
				rv.add(b);
			}
		}
	
		assert lh.size() == lv.size();
		assert rh.size() == rv.size();
		assert lh.size() + rh.size() == pair.horizontalBoxes.size();
		// An empty half would hand the whole set back to orderSegments unchanged.
		assert !lh.isEmpty() && !rh.isEmpty();
		
		
		BoxPair leftBoxes = new BoxPair(lv, lh);
		BoxPair rightBoxes = new BoxPair(rv, rh);
		
		BoxPair[] subcolumns = {leftBoxes, rightBoxes};
		return subcolumns; 
	}
	
	/**
	 * Cuts the pair at the given y position and orders both parts.
	 * @param pair
	 * @param cut
	 * @param fromColumn
	 * @return
	 */
	private List<Block> orderSplitVertical(BoxPair pair, double cut, boolean fromColumn){
		BoxPair[] subcolumns = splitByY(pair, cut);
		BoxPair top = subcolumns[0];
		BoxPair bottom = subcolumns[1];
				
		// The parts of a y cut recurse with fromColumn true and are joined by interleaveReverse.
		List<Block> tl = orderSegments(top, true);
		List<Block> bl = orderSegments(bottom, true);
		
		return interleaveReverse(tl, bl, fromColumn, true);
		
	}
	
	/**
	 * Splits the pair into the boxes whose bottom lies above the given y and the rest.
	 * @param pair
	 * @param top
	 * @return
	 */
	private BoxPair[] splitByY(BoxPair pair, double top){
		LinkedList<Block> lh = new LinkedList<Block>();
		LinkedList<Block> lv = new LinkedList<Block>();
		LinkedList<Block> rh = new LinkedList<Block>();
		LinkedList<Block> rv = new LinkedList<Block>();
		
	
		for(Block b: pair.horizontalBoxes){
			// Bottoms greater than the cut go to the first part, and a bottom equal to the cut
			// goes to the second.
			if (b.getBottom() > top){
				lh.add(b);
			} else {
				rh.add(b);
			}
		}
		for(Block b: pair.vertical){
			if (b.getBottom() > top){
				lv.add(b);
			} else {
				rv.add(b);
			}
		}
		
		if (lh.isEmpty() || rh.isEmpty()) {
			System.out.println("finbs");
		}
	
		assert lh.size() == lv.size();
		assert rh.size() == rv.size();
		assert lh.size() + rh.size() == pair.horizontalBoxes.size();
		assert !lh.isEmpty() && !rh.isEmpty();
		
		BoxPair topBoxes = new BoxPair(lv, lh);
		BoxPair bottomBoxes = new BoxPair(rv, rh);
		
		BoxPair[] subcolumns = {topBoxes, bottomBoxes};
		return subcolumns;
	}

	
	/**
	 * Merges two lists of blocks from the bottom up, grouping boxes of both
	 * lists that overlap vertically.
	 *  
	 * @param topList
	 * @param bottomList
	 * @param concat
	 * @param sortFirst
	 * @return
	 */
	private List<Block> interleave(List<Block> topList, List<Block> bottomList, boolean concat, boolean sortFirst){
		// The only caller passes false, so both lists keep the order the recursion returned.
		if (sortFirst){
			sortByBottomDesc(topList);
			sortByBottomDesc(bottomList);
		}
		
		// The two lists are walked in step with one current block each. Blocks that overlap
		// vertically but cannot be joined are parked in the temporary groups, and emitGroup later
		// wraps each side into one ShapeChain. Joinable blocks are inserted by bottom as one
		// composite.
		LinkedList<Block> merged = new LinkedList<Block>();
		
		List<Block> temporaryGroupLeft = new ArrayList<Block>();
		List<Block> temporaryGroupRight = new ArrayList<Block>();
		
		ListIterator<Block> leftRunner = topList.listIterator();
		ListIterator<Block> rightRunner = bottomList.listIterator();
		
		assert leftRunner.hasNext();
		assert rightRunner.hasNext();
		
		Block left = leftRunner.next();
		Block right = rightRunner.next();
				
		while (left!= null && right != null){
			if (overlapsVertically(left, right)){
				// When joinWith returns null, the block with the larger top is parked and
				// replaced. The other stays current to meet the next block of the opposite list.
				Block composite = left.joinWith(right);	
				if (composite == null) {
					if (left.getTop() > right.getTop()) {
						temporaryGroupLeft.add(left);
						left = null;
					}
					else {
						temporaryGroupRight.add(right);
						right = null;
					}				
				}
				else {
					
					// Check order of previous stuff
					emitGroup(temporaryGroupLeft, temporaryGroupRight, merged);
					// Pending groups are flushed first so they land ahead of the composite.
					insertByBottom(merged, composite);
					// Just reset the region
					left = null;
					right = null;
				}
			}
			else {
				// Without vertical overlap, the block with the larger bottom goes to its group,
				// and the groups are flushed at once.
				if (left.getBottom() > right.getBottom()){
					temporaryGroupLeft.add(left);
					left = null;
				}
				else {
					temporaryGroupRight.add(right);
					right = null;
				}
				emitGroup(temporaryGroupLeft, temporaryGroupRight, merged);
			}
			
			// Only a consumed side advances. The loop stops when a list runs out while its current
			// block is consumed.
			if (left == null && leftRunner.hasNext()){
				left = leftRunner.next();
			}
			if (right == null && rightRunner.hasNext()){
				right = rightRunner.next();
			}
		}
		
		// At most one current block remains. It joins its group so the final flush can still pair
		// it with parked blocks of the other side.
		assert left != null || !leftRunner.hasNext();
		assert right != null || !rightRunner.hasNext();
		assert left == null || right == null;
		
		if (left != null){
			temporaryGroupLeft.add(left);
		}
		if (right != null){
			temporaryGroupRight.add(right);
		}
		
		emitGroup(temporaryGroupLeft, temporaryGroupRight, merged);
		
		// At most one runner still has blocks; they are appended in their existing order.
		while (leftRunner.hasNext()) {
			merged.add(leftRunner.next());
		}
		
		while (rightRunner.hasNext()) {
			merged.add(rightRunner.next());
		}
		
		// Under a parent y cut (concat true), the result is re-sorted by left edge via sortByTop.
		if (concat && merged.size() > 1) {
			sortByTop(merged);
		}
		
		return merged;
	}
	
	
	/**
	 * Flushes the parked groups and clears both lists, which the caller reuses. When both sides
	 * have blocks they become one ShapeChain of two members, each wrapped in a CompositeTextNode
	 * if it holds more than one block. A single non-empty side is emitted as plain blocks.
	 */
	private void emitGroup(List<Block> temporaryGroupLeft, List<Block> temporaryGroupRight, LinkedList<Block> merged){
		if (!temporaryGroupLeft.isEmpty() && !temporaryGroupRight.isEmpty()){
			Block left = null;
			Block right = null;		
			
			// Lets just not worry about spanning in the vertical sense
			if (temporaryGroupLeft.size() > 1){
				left = new CompositeTextNode(temporaryGroupLeft);
			}
			else {
				left = temporaryGroupLeft.get(0);
			}
			temporaryGroupLeft.clear();
			
			if (temporaryGroupRight.size() > 1){
				right = new CompositeTextNode(temporaryGroupRight);
			}
			else {
				right = temporaryGroupRight.get(0);
			}
			temporaryGroupRight.clear();

			merged.add(new ShapeChain(left, right));
		}
		else if (!temporaryGroupLeft.isEmpty()){
			merged.addAll(temporaryGroupLeft);
			temporaryGroupLeft.clear();
		} else if (!temporaryGroupRight.isEmpty()){
			merged.addAll(temporaryGroupRight);
			temporaryGroupRight.clear();
		}
	}
	


	private void sortByBottomDesc(final List<Block> boxes){
		// Sorts in place, largest bottom first. Collections.sort is stable, so equal bottoms keep
		// their order.
		Collections.sort(boxes, new Comparator<Block>(){
			@Override
			public int compare(Block o1, Block o2) {
				return Double.compare(o2.getBottom(),o1.getBottom());
			}
		});	
	}

	static boolean overlapsVertically(Block lower, Block upper) {
		// Overlap must exceed 35% of the smaller size. Example: sizes 10 and 20 sharing 4 give
		// 0.4, which overlaps; sharing 3 gives 0.3, which does not. A zero size falls back to a
		// touch-or-cross test.
		double overlap = verticalOverlap(lower, upper);
		double lower_size = lower.getSize();
		double upper_size = upper.getSize();
		double size = Math.min(lower_size, upper_size);

		if (size > 0) {
			return overlap/size > 0.35;
		}
		else {
			return lower.getTop() <= upper.getBottom() && lower.getBottom() >= upper.getTop();
		}
	}
	
	private void sortByTop(final List<Block> boxes){
		// Sorts in place and stably by left edge ascending.
		Collections.sort(boxes, new Comparator<Block>(){
			@Override
			public int compare(Block o1, Block o2) {
				return Double.compare(o1.getLeft(),o2.getLeft());
			}
		});	
	}

	/**
	 * Merges two lists of blocks from left to right, grouping boxes of both
	 * lists that overlap horizontally.
	 */
	private List<Block> interleaveReverse(List<Block> left, List<Block> right, boolean concat, boolean alreadySorted){
		
		// The only caller passes true, so both lists are used in the order the recursion returned.
		if (!alreadySorted){
			sortByTop(left);
			sortByTop(right);
		}

		// Works along x as interleave does along y. Blocks that overlap horizontally but cannot be
		// joined by joinFrom are parked, with the one having the smaller right edge parked first.
		// emitGroupReverse then flushes them.
		LinkedList<Block> merged = new LinkedList<Block>();
		
		List<Block> temporaryGroupLeft = new ArrayList<Block>();
		List<Block> temporaryGroupRight = new ArrayList<Block>();
		
		ListIterator<Block> leftRunner = left.listIterator();
		ListIterator<Block> rightRunner = right.listIterator();
		
		assert leftRunner.hasNext();
		assert rightRunner.hasNext();
		
		Block leftBox = leftRunner.next();
		Block rightBox = rightRunner.next();
				
		while (leftBox!= null && rightBox != null){
			if (overlapsHorizontally(leftBox, rightBox)){
				Block composite = leftBox.joinFrom(rightBox);				
				if (composite == null) {
					if (leftBox.getRight() < rightBox.getRight()){
						temporaryGroupLeft.add(leftBox);
						leftBox = null;
					} else {
						temporaryGroupRight.add(rightBox);
						rightBox = null;
					}
				}
				else {					
					// Check order of previous stuff
					emitGroupReverse(temporaryGroupLeft, temporaryGroupRight, merged);
					// insertByTop places the joined block before the first entry whose left edge
					// is not smaller.
					insertByTop(merged, composite);
					leftBox = null;
					rightBox = null;

				}
			}
			else {
				// Without horizontal overlap, the block with the smaller left edge is taken next.
				if (leftBox.getLeft() < rightBox.getLeft()){
					temporaryGroupLeft.add(leftBox);
					leftBox = null;
				}
				else {
					temporaryGroupRight.add(rightBox);
					rightBox = null;
				}
				emitGroupReverse(temporaryGroupLeft, temporaryGroupRight, merged);
			}
			
			if (leftBox == null && leftRunner.hasNext()){
				leftBox = leftRunner.next();
			}
			if (rightBox == null && rightRunner.hasNext()){
				rightBox = rightRunner.next();
			}
		}
		
		assert leftBox != null || !leftRunner.hasNext();
		assert rightBox != null || !rightRunner.hasNext();
		assert leftBox == null || rightBox == null;
		
		if (leftBox != null){
			temporaryGroupLeft.add(leftBox);
		}
		if (rightBox != null){
			temporaryGroupRight.add(rightBox);
		}
		
		emitGroupReverse(temporaryGroupLeft, temporaryGroupRight, merged);
		
		while (leftRunner.hasNext()) {
			merged.add(leftRunner.next());
		}
		
		while (rightRunner.hasNext()) {
			merged.add(rightRunner.next());
		}
		
		// The result is re-sorted by bottom descending only when the parent was not a y cut.
		if (!concat && merged.size() > 1) {
			sortByBottomDesc(merged);
		}
		
		return merged;
	}
	

	
	/**
	 * Here a side with several blocks becomes a ShapeChain, and the two sides become one
	 * CompositeTextNode, the reverse of emitGroup's wrapping. Both lists are cleared for reuse.
	 */
	private void emitGroupReverse(List<Block> left, List<Block> right, LinkedList<Block> merged){
		if (!right.isEmpty() && !left.isEmpty()){
			Block leftB = null;
			Block rightB = null;		
			
			// Lets just not worry about spanning in the vertical sense
			if (right.size() > 1){
				rightB = new ShapeChain(right);
			}
			else {
				rightB = right.get(0);
			}
			right.clear();
			
			if (left.size() > 1){
				leftB = new ShapeChain(left);
			}
			else {
				leftB = left.get(0);
			}
			left.clear();

			merged.add(new CompositeTextNode(leftB, rightB));
		}
		else if (!right.isEmpty()){
			merged.addAll(right);
			right.clear();
		} else if (!left.isEmpty()){
			merged.addAll(left);
			left.clear();
		}
	}


	static boolean overlapsHorizontally(Block b1, Block b2) {
		// The threshold is 10% of the smaller weight. Example: weights 50 and 30 sharing 2 give
		// 2/30 = 0.067, which does not overlap; sharing 4 gives 0.13, which does.
		double overlap = horizontalOverlap(b1, b2);
		double size = Math.min(b1.getWeight(), b2.getWeight());

		if (size > 0) {
			return overlap/size > 0.10;
		}
		else {
			return b2.getRight() >= b1.getLeft() && b2.getLeft() <= b1.getRight();
		}
	}
	
	private static double horizontalOverlap(Block b1, Block b2){
		// Positive by the shared length when the x intervals overlap, negative by the gap when
		// they are apart.
		return Math.min(b1.getRight(), b2.getRight()) - Math.max(b1.getLeft(), b2.getLeft());
	}
	
	private static double verticalOverlap(Block b1, Block b2){
		return Math.min(b1.getBottom(), b2.getBottom()) - Math.max(b1.getTop(), b2.getTop());
	}
	
	public static LinkedList<Block> sortedByBottom(List<? extends Block> boxes){
		// Returns a new LinkedList sorted largest bottom first; the input list is not reordered.
		LinkedList<Block> vertical = new LinkedList<Block>(boxes);
		
		Collections.sort(vertical, new Comparator<Block>(){
			@Override
			public int compare(Block o1, Block o2) {
				return Double.compare(o2.getBottom(), o1.getBottom());
			}});
		
		return vertical;
	}
	
	private static LinkedList<Block> sortedByTop(List<? extends Block> boxes){
		// Returns a new LinkedList sorted by left edge ascending, which is the horizontalBoxes
		// ordering.
		LinkedList<Block> vertical = new LinkedList<Block>(boxes);
		
		Collections.sort(vertical, new Comparator<Block>(){
			@Override
			public int compare(Block o1, Block o2) {
				return Double.compare(o1.getLeft(), o2.getLeft());
			}});
		
		return vertical;
	}	
	
	public static List<Block> mergeByBottom(List<? extends Block> left, List<? extends Block> right){	
		// At each step, the head with the larger bottom is taken, with the left list winning ties.
		// At most one pending block per side is held. When both are pending, the one with the
		// larger bottom is merged with the other by mergeWithBlock; on failure it is emitted
		// alone, and on success absorbBottom grows it further.
		ListIterator<? extends Block> lIt = left.listIterator();
		ListIterator<? extends Block> rIt = right.listIterator();
		List<Block> merged = new ArrayList<Block>();
		Block leftBlock = null;
		Block rightBlock = null;
		Block composite = null;
		
		while (lIt.hasNext() && rIt.hasNext()){
			assert (leftBlock == null || rightBlock == null);
			Block l = lIt.next();
			Block r = rIt.next();
			if (l.getBottom() >= r.getBottom()){
				if (leftBlock != null){
					merged.add(leftBlock);
				}
				leftBlock = l;
				// previous() puts the unused head back so it is compared again in the next round.
				rIt.previous();
			}
			else {
				if (rightBlock != null){
					merged.add(rightBlock);
				}
				rightBlock = r;
				lIt.previous();
			}
			
			if (leftBlock != null && rightBlock != null) {
				Block top, bottom;
				
				if (leftBlock.getBottom() >= rightBlock.getBottom()){
					top = leftBlock;
					bottom = rightBlock;
				} else {
					top = rightBlock;
					bottom = leftBlock;
				}
				composite = top.mergeWithBlock(bottom, null);
				// On failure only the block with the larger bottom is emitted; the other stays
				// pending to meet the next head.
				if (composite == null){
					merged.add(top);
					if (top == leftBlock) {
						leftBlock = null;
					}
					else {
						rightBlock = null;
					}
				}
				else
				{
				leftBlock = null;
				rightBlock = null;
				merged.add(absorbBottom(composite, lIt, rIt));				
				}
			}
		}
		// A leftover pending block may still absorb heads while the other list has items. Whatever
		// remains in either list is appended unchanged.
		if (leftBlock != null) {
			if (rIt.hasNext()){
				leftBlock = absorbBottom(leftBlock, lIt, rIt);
			}
			merged.add(leftBlock);
		}
		else if (rightBlock != null) {
			if (lIt.hasNext()){
				rightBlock = absorbBottom(rightBlock, lIt, rIt);
			}
			merged.add(rightBlock);
		}
		
		assert !rIt.hasNext() || !lIt.hasNext();
		
		while (rIt.hasNext()){
			merged.add(rIt.next());
		}
		while (lIt.hasNext()){
			merged.add(lIt.next());
		}
		
		
		return merged;
	}
	
	private static Block absorbBottom (Block current, ListIterator<? extends Block> lIt, ListIterator<? extends Block> rIt){
		// Each round merges into current whichever head has the larger bottom, and the loop stops
		// at the first failed merge. The failed candidate is stepped back with previous() so the
		// caller reads it again. Once one list is empty, the other is consumed alone.
		while (lIt.hasNext() && rIt.hasNext()){
			Block l = lIt.next();
			Block r = rIt.next();
			Block merge;
			ListIterator<? extends Block> revert;
			// Take the lower of both candidates and put the other one back
			if (l.getBottom() >= r.getBottom()){
				rIt.previous();
				revert = lIt;
				merge = l;
			}
			else {
				lIt.previous();
				revert = rIt;
				merge = r;
			}
			Block composite = current.mergeWithBlock(merge, null);
			if (composite == null){
				revert.previous();
				return current;
			}
			else {
				current = composite;
			}
		}
		ListIterator<? extends Block> it;
		if (lIt.hasNext()){
			it = lIt;
		}
		else {
			it = rIt;
		}
		while (it.hasNext()) {
			Block composite = current.mergeWithBlock(it.next(), null);
			if (composite == null){
				it.previous();
				return current;
			}
			current = composite;
		}
		return current;
	}
	
	public static List<Block> mergeByTop(List<Block> left, List<Block> right){
		// Runs the same scheme as mergeByBottom along x. Heads are taken by smallest left edge,
		// with the left list winning ties, and are fused with joinWithBlock; absorbTop grows each
		// successful join.
		ListIterator<Block> lIt = left.listIterator();
		ListIterator<Block> rIt = right.listIterator();
		List<Block> merged = new ArrayList<Block>();
		Block leftBlock = null;
		Block rightBlock = null;
		Block composite = null;
		
		while (lIt.hasNext() && rIt.hasNext()){
			assert (leftBlock == null || rightBlock== null);
			Block l = lIt.next();
			Block r = rIt.next();
			
			if (l.getLeft() <= r.getLeft()){
				if (leftBlock != null){
					merged.add(leftBlock);
				}
				leftBlock = l;
				rIt.previous();
			}
			else {
				if (rightBlock != null){
					merged.add(rightBlock);
				}
				rightBlock = r;
				lIt.previous();
			}
			
			if (leftBlock != null && rightBlock != null) {
				Block left2, right2;
				
				if (leftBlock.getLeft() <= rightBlock.getLeft()){
					left2 = leftBlock;
					right2 = rightBlock;
				} else {
					left2 = rightBlock;
					right2 = leftBlock;
				}
				composite = left2.joinWithBlock(right2, null);
				if (composite == null){
					merged.add(left2);
					if (left2 == leftBlock) {
						leftBlock = null;
					}
					else {
						rightBlock = null;
					}
				}
				else
				{
				leftBlock = null;
				rightBlock = null;
				merged.add(absorbTop(composite, lIt, rIt));				
				}
			}
		}
		if (leftBlock != null) {
			if (rIt.hasNext()){
				leftBlock = absorbTop(leftBlock, lIt, rIt);
			}
			merged.add(leftBlock);
		}
		else if (rightBlock != null) {
			if (lIt.hasNext()){
				rightBlock = absorbTop(rightBlock, lIt, rIt);
			}
			merged.add(rightBlock);
		}
		
		assert !lIt.hasNext() || !rIt.hasNext();
		
		while (lIt.hasNext()){
			merged.add(lIt.next());
		}
		while (rIt.hasNext()){
			merged.add(rIt.next());
		}
		
		
		return merged;
	}
	
	private static Block absorbTop (Block current, ListIterator<Block> lIt, ListIterator<Block> rIt){
		// Takes the head with the smaller left edge each round and stops at the first failed
		// joinWithBlock, stepping that candidate back.
		while (lIt.hasNext() && rIt.hasNext()){
			Block l = lIt.next();
			Block r = rIt.next();
			Block merge;
			ListIterator<Block> revert;
			// Take the leftmost of both candidates and put the other one back
			if (l.getLeft() <= r.getLeft()){
				rIt.previous();
				revert = lIt;
				merge = l;
			}
			else {
				lIt.previous();
				revert = rIt;
				merge = r;
			}
			Block composite = current.joinWithBlock(merge, null);
			if (composite == null){
				revert.previous();
				return current;
			}
			else {
				current = composite;
			}
		}
		ListIterator<Block> it;
		if (lIt.hasNext()){
			it = lIt;
		}
		else {
			it = rIt;
		}
		while (it.hasNext()) {
			Block composite = current.joinWithBlock(it.next(), null);
			if (composite == null){
				it.previous();
				return current;
			}
			current = composite;
		}
		return current;
	}
	
	
	/**
	 * Holds text runs with close angles and one representative angle in radians. items is a
	 * subList view of the list sorted by groupByAngle, so structural changes to that list make it
	 * unusable.
	 */
	static class AngleGroup {
		List<TextRunNode> items;
		double angle;
		
		AngleGroup(List<TextRunNode> items, double angle){
			this.items = items;
			this.angle = angle;
		}
	}
	
	/**
	 * Splits the ascending radians range [begin, end) at its largest gap until each part is tight.
	 * Example: {0.10, 0.101, 0.5} splits before 0.5. Then {0.10, 0.101} has a deviation and span
	 * under one degree and forms one group.
	 */
	private static List<AngleGroup> buildAngleGroups(List<TextRunNode> nonOverlapping, double[] radians, int begin, int end){
		List<AngleGroup> results = new ArrayList<AngleGroup>();
		// An empty range yields no groups, and a single entry forms a group at its own angle.
		if (end <= begin) {
			return results;
		}
		if (end - begin < 2) {
			List<TextRunNode> sublist = nonOverlapping.subList(begin, end);
			results.add(new AngleGroup(sublist, radians[begin]));
			return results;
		}
		
		double stddev = angularStdDev(radians, begin, end);
		double sidelength = radians[end-1]-radians[begin];
		
		if (stddev <= singleDegree) { // Within one degree go ahead and do this
			if (sidelength <= 2*stddev || sidelength <= singleDegree){
				List<TextRunNode> sublist = nonOverlapping.subList(begin, end);
				// The representative is the middle entry; e.g. begin 0 and end 4 give index 1.
				results.add(new AngleGroup(sublist, radians[(begin+end-1)/2]));
				return results;
			}
			else { // There is a gap here!
				// A span over one degree guarantees a positive gap, so the index lies strictly
				// inside the range and both halves shrink.
				int index = maxGapIndex(radians, begin, end);				
				assert index > begin && index < end;
				results = buildAngleGroups(nonOverlapping, radians, begin, index);
				results.addAll(buildAngleGroups(nonOverlapping, radians, index, end));
			}
		}
		else {
			if (sidelength <= stddev) {
				List<TextRunNode> sublist = nonOverlapping.subList(begin, end);
				// In this branch the group's angle is its first entry, not the middle one.
				results.add(new AngleGroup(sublist, radians[begin]));
				return results;
			}
			else {
				int index = maxGapIndex(radians, begin, end);				
				assert index > begin && index < end;
				results = buildAngleGroups(nonOverlapping, radians, begin, index);
				results.addAll(buildAngleGroups(nonOverlapping, radians, index, end));
			}			
		}
		return results;
	}
	/**
	 * One degree in radians, the tolerance for grouping angles.
	 */
	private static double singleDegree = Math.PI/180;
	
	private static int maxGapIndex(double[] radians, int begin, int end){
		// Returns the index that starts the largest consecutive difference, the earliest on ties,
		// or begin when no difference is positive.
		double maxGap = 0;
		int maxLeftIndex = begin;
		for (int i = begin+1; i < end; i++){
			double gap = (radians[i] - radians[i-1]);
			if (gap > maxGap) {
				maxGap = gap;
				maxLeftIndex = i;				
			}
		}
		return maxLeftIndex;
	}
	
	public static List<AngleGroup> groupByAngle(List<TextRunNode> nonOverlapping){
		// Sorts the caller's list in place by angle and later rotates it, so the caller sees both
		// changes.
		Collections.sort(nonOverlapping, new Comparator<TextRunNode>(){
			@Override
			public int compare(TextRunNode o1, TextRunNode o2) {
				return Double.compare(o1.getAngle(), o2.getAngle());
			}});
		
		double[] angles = new double[nonOverlapping.size()];

		int i = 0;
		
		for (TextRunNode n: nonOverlapping) {
			angles[i++] = n.getAngle();
		}
		
		// This is the index of the element right after the largest circular gap, including the
		// wrap from the last angle to the first.
		int maxLeftIndex = largestAngularGap(angles);
		    
		// Rotating by -maxLeftIndex brings that element to the front.
		Collections.rotate(nonOverlapping, -maxLeftIndex);
		double[] radians = new double[angles.length];
		
		
		for (int j = 0; j < nonOverlapping.size(); j++){
			// The rotation brings j back to zero
			int k = (j + maxLeftIndex) % nonOverlapping.size();
			// Elements that wrapped to the back get 2*PI added so radians is ascending. Example:
			// for {0.1, 3.0, 6.2} the largest gap is 3.0 to 6.2, so maxLeftIndex is 2 and radians
			// becomes {6.2, 6.38, 9.28}.
			radians[j] = (k < maxLeftIndex)?(angles[k]+twoPi):angles[k];
		}
		
		return buildAngleGroups(nonOverlapping, radians, 0, radians.length);
	}
	
	private static int largestAngularGap(double[] angles){

		// Only positive gaps count, so with one angle or all angles equal the result is 0.
		double maxGap = 0;
		int maxLeftIndex = 0;
		for (int i = 0; i < angles.length; i++){				
			int lLoc,rLoc;
			lLoc = i;
			if (i == angles.length - 1) {
				rLoc = 0;
			} else {
				rLoc = i+1;
			}

			double gap = angleDiff(angles[rLoc], angles[lLoc]);
			
			if (gap > maxGap){
				maxGap = gap;
				maxLeftIndex = rLoc;
			}
		}
		return maxLeftIndex;
	}
	
	private static double angularStdDev(double[] angles, int begin, int end){
		assert end <= angles.length && end > begin;
		// This is the population standard deviation, divided by the count. The input is already
		// unwrapped, so no wrap-around is handled here.
		int length = end - begin;
		double mu = 0;
		for (int i = begin; i < end; i++) {
			mu += angles[i];
		}
		mu /= length;
		
		double sigma2 = 0;
		for (int i = begin; i < end; i++){
			double diff = mu - angles[i];
			sigma2 += diff*diff;
		}
		sigma2 /= length;
		return Math.sqrt(sigma2);
	}
	
	/**
	 * Angle from left to right, wrapped into [0, 2*PI) when negative.
	 * @param right
	 * @param left
	 * @return
	 */
	private static double angleDiff(double right, double left){
		// Example: right 0.1 and left 6.2 give -6.1 + 2*PI, about 0.18.
		double diff = right - left;
		if (diff < 0){
			diff += twoPi;
		}
		return diff;
	}
	
	private void insertByTop(LinkedList<Block> list, Block toBeInserted){
		// Inserts before the first entry whose left edge is at least the new one, or appends.
		// previous() steps back so add() lands before that entry.
		ListIterator<Block> runner = list.listIterator();		
		double left = toBeInserted.getLeft();
		
		while (runner.hasNext()){
			Block next = runner.next();
			
			if (left <= next.getLeft()){
				runner.previous();
				break;
			}
		}
		runner.add(toBeInserted);
	}
	
	private void insertByBottom(LinkedList<Block> list, Block toBeInserted){
		// Inserts before the first entry whose bottom is at most the new one, which keeps
		// bottom-descending order, or appends.
		ListIterator<Block> runner = list.listIterator();		
		double bottom = toBeInserted.getBottom();
		
		while (runner.hasNext()){
			Block next = runner.next();
			
			if (bottom >= next.getBottom()){
				runner.previous();
				break;
			}
		}
		runner.add(toBeInserted);
	}



	
	/**
	 * applicable false means no cut. Otherwise horizontal true makes cut an x value for splitByX,
	 * and false makes it a y value for splitByY.
	 */
	private static class Classification {
		boolean applicable;
		boolean horizontal;
		double cut;
		
		Classification(boolean applicable, boolean horizontal, double cut){
			this.applicable = applicable;
			this.horizontal = horizontal;
			this.cut = cut;
		}
	}
	
	/**
	 * Holds the same blocks in two orderings, vertical by bottom descending and horizontalBoxes by
	 * left ascending; the split methods keep both in step.
	 */
	private static class BoxPair {
		
		List<Block> vertical;
		List<Block> horizontalBoxes;
		
		BoxPair (LinkedList<Block> vertical, LinkedList<Block> horizontalBoxes){
			this.vertical = vertical;
			this.horizontalBoxes = horizontalBoxes;
		}
		
		@Override
		public String toString(){
			return new String("VSize: " + vertical.size() + "\n" + "HSize: " + horizontalBoxes.size() + "\nVertically:\n" + vertical + "\nHorizontally:\n" + horizontalBoxes);
		}
		
	}
	
}
