package com.solvalio.pdf.textflow;

import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * A chain of blocks kept in order of their left edge, together with the
 * combined bounds and extent of its members.
 */
public class ShapeChain extends Element2 implements Block {
	protected List<Block> items = new LinkedList<Block>(); 
	protected Rectangle2D bounds;
	protected Rectangle2D extent;
	
	/**
	 * Creates a new glob with a pair of left right segments
	 */
	public ShapeChain(Block left, Block right) {
		if (left == null || right == null) throw new IllegalArgumentException();

		// Swapping makes left the block with the smaller left edge, so the list starts in order by
		// left.
		if (right.getLeft() < left.getLeft()) {
			Block t = left;
			left = right;
			right = t;
		}
		
		// Nested chains are flattened: their members are copied instead of nesting one chain
		// inside another.
		if (left instanceof ShapeChain)
			items.addAll(((ShapeChain) left).items);
		else
			items.add(left);

		if (right instanceof ShapeChain)
			insertAll(items, ((ShapeChain) right).items);
		else
			items.add(right);

		// Bounds and extent are cloned from the left block, because add() changes them in place
		// and must not alter that block.
		bounds = (Rectangle2D) left.getBounds().clone();
		extent = (Rectangle2D) left.getBox().clone();
		bounds.add(right.getBounds());
		extent.add(right.getBox());
	}

	/**
	 * Creates a new glob with a group of blocks, kept in the given order.
	 */
	ShapeChain(List<Block> lefts) {
		// No sorting is done here; callers must pass blocks already ordered by left. An empty list
		// leaves bounds and extent null.
		for (Block block: lefts) {
			items.add(block);
			if (bounds == null) {
				bounds = (Rectangle2D) block.getBounds().clone();
				extent = (Rectangle2D) block.getBox().clone();
			} else {
				bounds.add(block.getBounds());
				extent.add(block.getBox());
			}
		}
	}

	@Override
	public double getLeft() {
		return extent.getMinX();
	}

	@Override
	public double getRight() {
		return extent.getMaxX();
	}

	@Override
	public double getTop() {
		return extent.getMinY();
	}

	@Override
	public double getBottom() {
		return extent.getMaxY();
	}

	@Override
	public double getAverageSpacing() {
		return 0;
	}

	/**
	 * The average height of the chained blocks.
	 */
	private double getLineHeight() {
		double total = 0;
		for (Block b : items) {
			total += b.getBottom() - b.getTop();
		}
		return items.isEmpty() ? 0 : total / items.size();
	}

	/**
	 * Adds an element to the chain without checking the consistency of the chain or
	 * adding it to any of the member runs.
	 */
	protected void insertSorted(Block elt) {
		ListIterator<Block> i = items.listIterator();
		while (i.hasNext()) {
			Block block = i.next();
			// The element goes before the first member with a greater left; equal lefts go after
			// the existing ones.
			if (elt.getLeft() < block.getLeft()) {
				i.previous();
				break;
			}
		}
		i.add(elt);
		bounds.add(elt.getBounds());
		extent.add(elt.getBox());
			
	}

	/**
	 * Adds the given element to the chain. This might truncate and rejoin the
	 * chain if the element overlaps some of the runs.
	 */
	public Block add(Block elt) {
		if (elt instanceof ShapeChain)
			return ((ShapeChain) elt).mergeChains(this);

		boolean merged = false;
		ListIterator<Block> iter = items.listIterator();
		while (iter.hasNext()) {
			Block block = iter.next();
			// Every horizontally overlapping member is tried. The first union that succeeds
			// replaces that member, and the result is trimmed against its neighbours.
			if (ReadingOrder.overlapsHorizontally(block, elt)) {
				merged = true;
				Block tryMerge = elt.joinFrom(block);
				if (tryMerge != null) {
					iter.remove();
					insertAndTrim(tryMerge);
					return simplify();
					}
				}
			}
		
		// Null means an overlap existed but no union was possible, so the block is neither
		// inserted nor allowed to sit beside a member it overlaps.
		if (merged) return null;

		insertSorted(elt);
		return this;
	}

	@Override
	public Block joinFrom(Block other) {
		if (other instanceof ShapeChain)
			return mergeChains((ShapeChain) other);

		boolean merged = false;
		ListIterator<Block> iter = items.listIterator();
		while (iter.hasNext()) {
			Block block = iter.next();
			if (ReadingOrder.overlapsHorizontally(block, other)) {
				merged = true;
				Block tryMerge = block.joinFrom(other);
				if (tryMerge != null) {
					iter.remove();
					insertAndTrim(tryMerge);
					return simplify();
					}
				}
			}
		
		if (merged) return null;

		insertSorted(other);
		return this;
	}
	
	/**
	 * Merges two chains together. The runs of both chains are walked in order
	 * of left. Overlapping runs that union are merged; runs that do not are
	 * collected and interleaved in order of left.
	 * 
	 * If no pair of runs merges, the operation fails.
	 * @param other a chain to merge with this one.
	 * @return a single merged run or a chain containing them, or null if nothing merged
	 */
	private Block mergeChains(ShapeChain other) {
		List<Block> runs = new LinkedList<Block>();

		List<Block> left = new LinkedList<Block>();
		List<Block> right = new LinkedList<Block>();

		ListIterator<Block> aIter = this.items.listIterator();
		ListIterator<Block> bIter = other.items.listIterator();

		assert aIter.hasNext() && bIter.hasNext();
		
		Block a = aIter.next();
		Block b = bIter.next();
		
		boolean merged = false;
		
		// The two lists are walked together like a merge. Each pass uses up a or b or both, and a
		// null slot is refilled from its own iterator.
		while (a != null && b != null) {
			if (!ReadingOrder.overlapsHorizontally(a, b)) {
				if (a.getLeft() < b.getLeft()) {
					left.add(a);
					a = null;
				} else {
					right.add(b);
					b = null;
				}
				// When a run of non-overlapping blocks from each side has built up, the two groups
				// are paired in one CompositeTextNode rather than interleaved.
				if (!right.isEmpty() && !left.isEmpty()) {
					Block insert = null;
					if (right.size() > 1) 
						insert = new ShapeChain(right);
					else
						insert = right.get(0);
					right.clear();
					Block elt;
					if (left.size() > 1)
						elt =new ShapeChain(left);
					else
						elt = left.get(0);
					left.clear();
					elt = new CompositeTextNode(elt, insert);
					insertByLeft(runs, elt);
				} else if (!right.isEmpty()) {
					insertAll(runs, right);
					right.clear();
				} else if (!left.isEmpty()) {
					insertAll(runs, left);
					left.clear();					
				}

				if (a == null && aIter.hasNext())
					a = aIter.next();

				if (b == null && bIter.hasNext())
					b = bIter.next();

				continue;
			}

			// For overlapping blocks that will not union, the one that ends first is set aside, so
			// the other can still meet later blocks from the opposite list.
			Block tryMerge = a.joinFrom(b);
			if (tryMerge != null) {
				merged = true;

				if (!right.isEmpty() && !left.isEmpty()) {
					Block elt2 = null;
					if (right.size() > 1) 
						elt2 = new ShapeChain(right);
					else
						elt2 = right.get(0);
					right.clear();
					Block elt1;
					if (left.size() > 1) 
						elt1 = new ShapeChain(left);
					else
						elt1 = left.get(0);
					left.clear();
					elt1 = new CompositeTextNode(elt1, elt2);
					insertByLeft(runs, elt1);
				} 
				else if (!right.isEmpty()) {
					insertAll(runs, right);
					right.clear();
				} 
				else if (!left.isEmpty()) {
					insertAll(runs, left);
					left.clear();
				}

				insertByLeft(runs, tryMerge);
				b = null;
				a = null;
			} else {
				if (a.getRight() < b.getRight()) {
					left.add(a);
					a = null;
				} else {
					right.add(b);
					b = null;
				}
			}

			if (a == null && aIter.hasNext())
				a = aIter.next();
			
			if (b == null && bIter.hasNext())
				b = bIter.next();
		}
		
		assert a != null || !aIter.hasNext();
		assert b != null || !bIter.hasNext();
		assert a == null || b == null;
		
		// If no pair ever merged, null is returned; only new lists have been built, so neither
		// chain has been changed.
		if (!merged) return null;
		
		// At most one of a and b can still be set here. It joins the pending groups before they
		// are flushed.
		if (a != null)
			left.add(a);
		else if (b != null)
			right.add(b);

		if (!right.isEmpty() && !left.isEmpty()) {
			Block elt1 = null;
			if (right.size() > 1) 
				elt1 = new ShapeChain(right);
			else
				elt1 = right.get(0);
			right.clear();
			Block elt2;
			if (left.size() > 1) 
				elt2 = new ShapeChain(left);
			else
				elt2 = left.get(0);
			left.clear();
			elt2 = new CompositeTextNode(elt2, elt1);
			insertByLeft(runs, elt2);
		} else if (!right.isEmpty()) {
			insertAll(runs, right);
			right.clear();
		} else if (!left.isEmpty()) {
			insertAll(runs, left);
			left.clear();
		}
		
		// Blocks left in either list after the loop are placed by left without any further merge
		// attempts.
		insertAllByLeft(runs, aIter);
		insertAllByLeft(runs, bIter);
		
		// A single run is returned on its own instead of a one-item chain.
		if (runs.size() == 1)
			return runs.get(0);
		
		return new ShapeChain(runs);
	}

	/**
	 * Joins the given run with the first runs of the chain. Runs that join
	 * are replaced by the joined block.
	 * @param elt A run to join in front of the chain.
	 * @return the simplified chain, or null if the run does not join
	 */
	public Block append(Block elt) {
		if (elt instanceof ShapeChain)
			return ((ShapeChain) elt).joinChains(this);

		ListIterator<Block> iter = items.listIterator();

		// Only the first member is tried. If it does not join, null is returned and the chain is
		// left untouched.
		Block tryMerge = elt.joinWith(iter.next());
		
		if (tryMerge == null) return null;
		
		Block elt2 = tryMerge;
		iter.remove();
		// Joining goes on rightward until a member refuses. The cursor steps back so that member
		// stays, and the joined block takes the place of all consumed members.
		while (iter.hasNext()) {
			tryMerge = elt2.joinWith(iter.next());
			if (tryMerge == null) {
				iter.previous();
				break;
			}
			iter.remove();
			elt2 = tryMerge;
		}
		iter.add(elt2);

		bounds.add(elt2.getBounds());
		extent.add(elt2.getBox());

		return simplify();
	}

	/**
	 * Joins the given run onto the last runs of the chain. Runs that join
	 * are replaced by the joined block.
	 */
	@Override
	public Block joinWith(Block elt) {
		if (elt instanceof ShapeChain)
			return joinChains((ShapeChain) elt);

		ListIterator<Block> iter = items.listIterator(items.size());

		// Mirror of append: joining starts at the last member and moves leftward.
		Block tryMerge = iter.previous().joinWith(elt);
		
		if (tryMerge == null) return null;
		
		Block elt2 = tryMerge;
		iter.remove();
		while (iter.hasPrevious()) {
			tryMerge = iter.previous().joinWith(elt2);
			if (tryMerge == null) {
				iter.next();
				break;
			}
			iter.remove();
			elt2 = tryMerge;
		}
		iter.add(elt2);

		bounds.add(elt2.getBounds());
		extent.add(elt2.getBox());

		return simplify();
	}

	private Block simplify() {
		if (items.size() == 1)
			return items.get(0);
		
		return this;
	}

	/**
	 * Appends one chain to the end of this chain, allowing joins to match and
	 * reduce the size of the chain.
	 */
	private Block joinChains(ShapeChain other) {
		ListIterator<Block> aIter = this.items.listIterator(items.size());
		ListIterator<Block> bIter = other.items.listIterator();

		Block b = bIter.next();
		
		// The boundary pair is tried first. If it fails, nothing is removed from either chain.
		Block tryMerge = aIter.previous().joinWith(b);
		
		if (tryMerge == null) return null;
		
		// The other chain's list is changed directly; the blocks joined from it are removed from
		// that list.
		bIter.remove();
		aIter.remove();
		
		Block elt2 = tryMerge;
		while (aIter.hasPrevious()) {
			tryMerge = aIter.previous().joinWith(elt2);
			if (tryMerge == null) {
				aIter.next();
				break;
			}
			aIter.remove();
			elt2 = tryMerge;
		}
		
		while (bIter.hasNext()) {
			tryMerge = elt2.joinWith(bIter.next());
			if (tryMerge == null) {
				bIter.previous();
				break;
			}
			bIter.remove();
			elt2 = tryMerge;
		}

		aIter.add(elt2);

		bounds.add(elt2.getBounds());
		extent.add(elt2.getBox());
		
		// Members of the other chain that did not join are moved over as they are. They are
		// assumed to already lie right of the joined block.
		while (bIter.hasNext()) {
			b = bIter.next();
			aIter.add(b);
			bounds.add(b.getBounds());
			extent.add(b.getBox());
		}
		
		return simplify();
	}

	@Override
	public double getGapTolerance() {
		return 0;
	}

	@Override
	public Block mergeWith(TextBlock elt) {
		return add(elt);
	}

	@Override
	public Block tryJoin(TextBlock elt) {
		return append(elt);
	}

	@Override
	public Block joinLine(TextRun run) {
		return add(run);
	}

	@Override
	public Block mergeLine(TextRun run) {
		return append(run);
	}

	@Override
	public Block mergeWord(TextBlock2 run) {
		return add(run);
	}

	@Override
	public Block joinWord(TextBlock2 run) {
		return append(run);
	}

	@Override
	public Block mergeWithBlock(Block run, Rectangle2D box) {
		return null;
	}

	@Override
	public Block joinWithBlock(Block run, Rectangle2D box) {
		return null;
	}

	@Override
	public List<? extends ContentElement> getLines() {
		return (List<? extends ContentElement>) (List) items;
	}

	@Override
	public Rectangle2D getBounds() {
		return bounds;
	}

	@Override
	public void appendSeparator(StringBuffer buf, ContentElement prev,
			boolean vertical) {
		buf.append(LINE_SEPARATOR);
	}

	@Override
	public void appendTo(StringBuffer buf, ContentElement parent,
			FontDescriptor spec) {
		buf.append(spec.getFamily());
	}

	public void addItem(Block block) {
		items.add(block);
		bounds.add(block.getBounds());
		extent.add(block.getBox());
	}

	@Override
	public Rectangle2D getBox() {
		return extent;
	}

	@Override
	public int compareBottom(Block elt) {
		// The gap is measured from elt's bottom to this chain's top. No gap or overlap counts as
		// zero. For example, a gap of 25 with line height 10 gives 2.
		double gap = this.getTop() - elt.getBottom();
		if (gap <= 0) return 0;
		
		double average = getLineHeight();

		return (int) (gap / (average));
	}

	@Override
	public int compareTop(Block elt) {
		double gap = elt.getTop() - this.getBottom();
		if (gap <= 0) return 0;
		
		double average = getLineHeight();
		
		return (int) (gap / (average));
	}

	protected boolean isChain() {
		return true;
	}

	private void insertAndTrim(Block elt) {
		bounds.add(elt.getBounds());
		extent.add(elt.getBox());

		ListIterator<Block> iter = items.listIterator();
		
		while (iter.hasNext()) {
			// The merged block is placed before the first member whose left is equal or greater.
			// It is then joined with its right neighbours, then its left neighbours, which takes
			// up runs it now touches.
			if (elt.getLeft() <= iter.next().getLeft()) {
				iter.previous();
				break;
			}
		}
		
		while (iter.hasNext()) {
			Block tryMerge = elt.joinWith(iter.next());
			if (tryMerge == null) {
				iter.previous();
				break;
			}
			iter.remove();
			elt = tryMerge;
		}
		
		while (iter.hasPrevious()) {
			Block tryMerge = iter.previous().joinWith(elt);
			if (tryMerge == null) {
				iter.next();
				break;
			}
			iter.remove();
			elt = tryMerge;
		}
		
		iter.add(elt);
	}
	
	/**
	 * Inserts a single element into the given list in ascending order by left.
	 */
	private void insertByLeft(List<Block> sorted, Block elt) {
		ListIterator<Block> sIter = sorted.listIterator();
		// Ties go before existing elements with the same left, unlike insertSorted.
		double left = elt.getLeft();
		while (sIter.hasNext()) {
			if (left <= sIter.next().getLeft()) {
				sIter.previous();
				break;
			}
		}
		
		sIter.add(elt);
	}

	/**
	 * Inserts all blocks from the iterator into the sorted list in ascending order by left.
	 */
	private void insertAllByLeft(List<Block> sorted, ListIterator<Block> iterator) {
		// A single cursor moves only forward, so this is in order only when the incoming blocks
		// are ascending by left.
		ListIterator<Block> sIter = sorted.listIterator();
		while (iterator.hasNext()) {
			Block elt = iterator.next();
			double left = elt.getLeft();
			while (sIter.hasNext()) {
				if (left <= sIter.next().getLeft()) {
					sIter.previous();
					break;
				}
			}
			
			sIter.add(elt);
		}
	}

	/**
	 * Inserts all blocks from a list into another in ascending order by left.
	 */
	private void insertAll(List<Block> sorted, List<Block> unsorted) {
		insertAllByLeft(sorted, unsorted.listIterator());
	}

	@Override
	public void accept(ContentVisitor v) {
		v.visit(this);
	}
}
