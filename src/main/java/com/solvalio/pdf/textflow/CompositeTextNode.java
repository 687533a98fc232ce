/*
 * Groups text blocks into one block whose children are inserted by decreasing getBottom(), while
 * two rectangles accumulate the union of the children's getBounds() and getBox(), the second
 * feeding the edge getters. concatenate and joinFrom attach a block before or after this one, and
 * subtract and joinWith combine overlapping blocks. Joined results are spliced back into the child
 * list through a list iterator, insertSorted or insertNode. The rectangles only ever grow, even
 * when children are absorbed. When a merge leaves one child, that child is returned in place of
 * the composite.
 */
package com.solvalio.pdf.textflow;

import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class CompositeTextNode extends Element2 implements Block {
    /**
     * Kept in decreasing getBottom() order by the two-block constructor, insertSorted and
     * insertNode; compareTop and compareBottom read its first and last entries.
     */
    protected LinkedList<Block> children = new LinkedList<Block>();
    protected Rectangle2D bounds;
    protected Rectangle2D baselineBounds;
    
    /**
     * Rejects null blocks, then puts the one with the larger bottom first, so with bottoms 100 and
     * 120 the 120 block leads. Composite arguments contribute their children instead of being
     * nested.
     */
    public CompositeTextNode(Block first, Block second) {
        if (first == null || second == null)
            throw new IllegalArgumentException();
        if (second.getBottom() > first.getBottom()) {
            Block temp = first; first = second; second = temp;
        }
        if (first instanceof CompositeTextNode)
            children.addAll(((CompositeTextNode)first).children);
        else
            children.add(first);
        // insertAll keeps the existing order but relies on the incoming children already being in
        // decreasing-bottom order.
        if (second instanceof CompositeTextNode)
            insertAll(children, ((CompositeTextNode)second).children);
        else
            children.add(second);
        // Cloned because a composite's getBounds() and getBox() return its own rectangles, which
        // add() would otherwise enlarge.
        bounds = (Rectangle2D) first.getBounds().clone();
        baselineBounds = (Rectangle2D) first.getBox().clone();
        bounds.add(second.getBounds());
        baselineBounds.add(second.getBox());
    }

    /**
     * Keeps the given order, so sub should already be sorted by decreasing bottom, as combineLists
     * builds it; an empty list leaves both rectangles null.
     */
    public CompositeTextNode(List<Block> sub) {
        for (Block block : sub) {
            children.add(block);
            if (bounds == null) {
                bounds = (Rectangle2D) block.getBounds().clone();
                baselineBounds = (Rectangle2D) block.getBox().clone();
            }
            else {
                bounds.add(block.getBounds());
                baselineBounds.add(block.getBox());
            }
        }
    }

    @Override
    public double getLeft() {
        return baselineBounds.getMinX();
    }

    @Override
    public double getRight() {
    	return baselineBounds.getMaxX();
    }

    @Override
    public double getTop() {
    	return baselineBounds.getMinY();
    }

    @Override
    public double getBottom() {
        return baselineBounds.getMaxY();
    }

    @Override
    public double getAverageSpacing() {
        return 0;
    }
    
    /**
     * Places node before the first child with a strictly smaller bottom, so ties go after equal
     * entries. Into bottoms [120, 80], a node at 100 lands between them and a node at 80 lands at
     * the end. No join is tried.
     */
    protected void insertSorted(Block node) {
        ListIterator<Block> iter = children.listIterator();
        while (iter.hasNext()) {
            Block sub = iter.next();
            if (node.getBottom() > sub.getBottom()) {
                iter.previous();
                break;
            }
        }
        iter.add(node);
        bounds.add(node.getBounds());
        baselineBounds.add(node.getBox());
    }

    /**
     * Treats item as preceding this block and returns null when nothing joins; for a composite
     * item, the joined children of this block are moved into item by mergeLists.
     */
    public Block concatenate(Block item) {
        if (item instanceof CompositeTextNode)
            return ((CompositeTextNode)item).mergeLists(this);
        else
            return mergeFirst(item);
    }

    private Block mergeFirst(Block item) {
        ListIterator<Block> iter = children.listIterator();
        Block sub = iter.next();
        // check if items should be merged
        if (iter.hasNext()) {
            Block subsequent = iter.next();
            int d = sub.compareBottom(subsequent);
            if (sub.compareTop(item) > d)
                return null; // not possible to merge
            // Two previous() calls and one next() make sub the last element returned, so remove()
            // below deletes sub and not the second child.
            iter.previous(); iter.previous();
            iter.next();  // move back after sub
        }
        Block first = item.joinFrom(sub);
        if (first != null) {
            Block result = first;
            iter.remove();
            while (iter.hasNext()) {
                sub = iter.next();
                Block next = result.joinFrom(sub);
                if (next == null) {
                    iter.previous(); break;
                }
                else {
                    result = next;
                    iter.remove();
                }
            }
            iter.add(result);
            bounds.add(result.getBounds());
            baselineBounds.add(result.getBox());
            return unwrapSingle();
        }
        else // not possible to merge
            return null;
    }

    /**
     * Treats other as following this block: a composite's first child is joined after this block's
     * last child, and any other block is joined onto the last child.
     */
    @Override
    public Block joinFrom(Block other) {
        if (other instanceof CompositeTextNode)
            return mergeLists((CompositeTextNode)other);
        else
            return mergeLast(other);
    }

    /**
     * Returns null with the list unchanged if the last child refuses; otherwise insertNode
     * re-places the result and may join it with its neighbours.
     */
    private Block mergeLast(Block other) {
        ListIterator<Block> iter = children.listIterator(children.size());
        Block sub = iter.previous();
        Block result = sub.joinFrom(other);
        if (result == null)
            return null;
        iter.remove();
        insertNode(result);
        return unwrapSingle();
    }

    /**
     * Joins this block's last child with other's first, then grows the result backwards over this
     * block and forwards over other while joins succeed, and appends other's leftover children
     * after it without re-sorting. Children taken from other are removed from other.children; a
     * refused first join returns null before either list changes.
     */
    private Block mergeLists(CompositeTextNode other) {
        ListIterator<Block> iter = children.listIterator(children.size());
        ListIterator<Block> oiter = other.children.listIterator();
        Block osub = oiter.next();
        Block sub = iter.previous();
        Block result = sub.joinFrom(osub);
        if (result == null)
            return null;
        // remove nodes to merge and insert merged
        oiter.remove();
        iter.remove();
        while (iter.hasPrevious()) {
            sub = iter.previous();
            Block next = sub.joinFrom(result);
            if (next == null) {
                // Stepping forward again leaves the cursor after the child that refused, which is
                // where add() must insert the result.
                iter.next(); break;
            }
            else {
                result = next;
                iter.remove();
            }
        }
        while (oiter.hasNext()) {
            osub = oiter.next();
            Block next = result.joinFrom(osub);
            if (next == null) {
                oiter.previous(); break;
            }
            else {
                result = next;
                oiter.remove();
            }
        }
        iter.add(result);
        bounds.add(result.getBounds());
        baselineBounds.add(result.getBox());
        while (oiter.hasNext()) {
            osub = oiter.next();
            iter.add(osub);
            bounds.add(osub.getBounds());
            baselineBounds.add(osub.getBox());
        }
        return unwrapSingle();
    }

    /**
     * A merge that absorbed everything yields the plain block instead of a one-entry wrapper.
     */
    private Block unwrapSingle() {
        if (children.size() == 1)
            return children.get(0);
        else
            return this;
    }
    
    /**
     * Only the first vertically overlapping child is tried, with item as the receiver of joinWith,
     * and a refusal there returns null. With no vertical overlap, item becomes a new child only if
     * it overlaps this block horizontally; otherwise the result is null.
     */
    public Block subtract(Block item) {
        if (item instanceof CompositeTextNode)
            return ((CompositeTextNode)item).combineLists(this);
        else {
            boolean fits = false;
            ListIterator<Block> iter = children.listIterator();
            while (iter.hasNext()) {
                Block sub = iter.next();
                if (!ReadingOrder.overlapsVertically(sub, item))
                    continue;
                fits = true;
                Block result = item.joinWith(sub);
                if (result != null) { // intersection found
                    iter.remove();
                    insertNode(result);
                    return unwrapSingle();
                }
                else
                    break;
            }
            if (fits)
                return null; // result is empty
            else if (ReadingOrder.overlapsHorizontally(item, this)) {
                insertSorted(item);
                return this;
            }
            else
                return null;
        }
    }
    
    /**
     * Unlike subtract, every vertically overlapping child is tried until one joins. Without any
     * overlap, item is added as a child with no horizontal check.
     */
    @Override
    public Block joinWith(Block item) {
        if (item instanceof CompositeTextNode)
            return combineLists((CompositeTextNode)item);
        else {
            boolean fits = false;
            ListIterator<Block> iter = children.listIterator();
            while (iter.hasNext()) {
                Block sub = iter.next();
                if (ReadingOrder.overlapsVertically(sub, item)) {
                    fits = true;
                    Block result = sub.joinWith(item);
                    if (result != null) { // intersection found
                        iter.remove();
                        insertNode(result);
                        return unwrapSingle();
                    }
                }
            }
            if (fits)
                return null; // result is empty
            insertSorted(item);
            return this;
        }
    }
    
    /**
     * Merges the two child lists the way two sorted lists are merged, emitting the head with the
     * larger bottom. Two vertically overlapping heads are emitted as their joinWith result, or as
     * a ShapeChain of both when that is null. A new composite is returned only if some joinWith
     * succeeded, else null, and neither list is modified. Example: [90, 40] against [60], with
     * only 40 and 60 overlapping, gives 90 and then the joined pair.
     */
    private Block combineLists(CompositeTextNode other) {
        LinkedList<Block> mlist = new LinkedList<Block>();
        ListIterator<Block> iter1 = children.listIterator();
        ListIterator<Block> iter2 = other.children.listIterator();
        assert iter1.hasNext() && iter2.hasNext();
        Block sub = iter1.next();
        Block other_sub = iter2.next();
        boolean intersects = false;
        while (sub != null && other_sub != null) {
            if (ReadingOrder.overlapsVertically(sub, other_sub)) {
                Block result = sub.joinWith(other_sub);
                if (result == null)
                    result = new ShapeChain(sub, other_sub);
                else
                    intersects = true;
                mlist.add(result);
                sub = other_sub = null;
            }
            else if (sub.getBottom() > other_sub.getBottom()) {
                mlist.add(sub); sub = null;
            }
            else {
                mlist.add(other_sub); other_sub = null;
            }
            if (sub == null && iter1.hasNext())
                sub = iter1.next();
            if (other_sub == null && iter2.hasNext())
                other_sub = iter2.next();
        }
        assert sub != null || !iter1.hasNext();
        assert other_sub != null || !iter2.hasNext();
        assert sub == null || other_sub == null;
        Block last = sub != null ? sub : other_sub;
        if (last != null)
            mlist.add(last);
        // add unmatched entries in reading order
        ListIterator<Block> citer = iter1.hasNext() ? iter1 : iter2;
        while (citer.hasNext())
            mlist.add(citer.next());
        if (intersects)
            return new CompositeTextNode(mlist);
        else
            return null;
    }
    
    @Override
    public double getGapTolerance() {
        return 0; // split on any gap
    }
    
    /**
     * All six typed entry points ignore the node type: mergeWith, joinLine and joinWord go to
     * concatenate, while tryJoin, mergeLine and mergeWord go to subtract.
     */
    @Override
    public Block mergeWith(TextBlock node) {
        return concatenate(node);
    }

    @Override
    public Block tryJoin(TextBlock node) {
        return subtract(node);
    }

    @Override
    public Block joinLine(TextRun node) {
        return concatenate(node);
    }

    @Override
    public Block mergeLine(TextRun node) {
        return subtract(node);
    }
 
    @Override
    public Block joinWord(TextBlock2 node) {
        return concatenate(node);
    }
    
    @Override
    public Block mergeWord(TextBlock2 node) {
        return subtract(node);
    }
    
    @Override
    public Block mergeWithBlock(Block shape, Rectangle2D split) {
        return null; // not split by composite
    }
    
    @Override
    public Block joinWithBlock(Block shape, Rectangle2D split) {
        return null; // not split by composite
    }
    
    /**
     * Returns the children list itself through a raw cast, so later merges show through the
     * returned list.
     */
    @Override
    public List<? extends ContentElement> getLines() {
        return (List<? extends ContentElement>) (List) children;
    }

    @Override
    public Rectangle2D getBounds() {
        return bounds;
    }

    @Override
    public void appendSeparator(StringBuffer buff, ContentElement prev, boolean atLineBegin) {
        buff.append(LINE_SEPARATOR);
    }
    
    @Override
    public void appendTo(StringBuffer buff, ContentElement prev, FontDescriptor style) {
        buff.append(style.getFamily());
    }

    @Override
    public Rectangle2D getBox() {
        return baselineBounds;
    }

    @Override
    public int compareBottom(Block subsequent) {
        Block sub = children.get(children.size()-1);
        return sub.compareBottom(subsequent);
    }
    
    @Override
    public int compareTop(Block preceeding) {
        Block sub = children.get(0);
        return sub.compareTop(preceeding);
    }

    /**
     * Grows the rectangles and places node before the first child whose bottom is at most its own
     * (ties go before, unlike insertSorted). It then absorbs following and then preceding children
     * until a join fails in each direction, and inserts the single result at the cursor.
     */
    private void insertNode(Block node) {
        bounds.add(node.getBounds());
        baselineBounds.add(node.getBox());
        ListIterator<Block> iter = children.listIterator();
        while (iter.hasNext()) {
            Block sub = iter.next();
            if (node.getBottom() < sub.getBottom())
                continue;
            iter.previous();
            break;
        }
        while (iter.hasNext()) {
            Block sub = iter.next();
            Block merged = node.joinFrom(sub);
            if (merged == null) {
                iter.previous(); break;
            }
            else { 
                iter.remove(); node = merged;
            }
        }
        while (iter.hasPrevious()) {
            Block sub = iter.previous();
            Block merged = sub.joinFrom(node);
            if (merged == null) {
                iter.next(); break;
            }
            else {
                iter.remove(); node = merged;
            }
        }
        iter.add(node);
    }

    /**
     * The src cursor is not rewound between nodes, so nodes must arrive in decreasing-bottom
     * order: into [100, 60, 30], nodes 50 then 70 leave 70 after 50.
     */
    private void insertAllSorted(LinkedList<Block> src, ListIterator<Block> iter) {
        ListIterator<Block> prev = src.listIterator();
        while (iter.hasNext()) {
            Block node = iter.next();
            double ypos = node.getBottom();
            while (prev.hasNext()) {
                Block sub = prev.next();
                if (ypos < sub.getBottom())
                    continue;
                prev.previous();
                break;
            }
            prev.add(node);
        }
    }

    private void insertAll(LinkedList<Block> src, LinkedList<Block> nodes) {
        insertAllSorted(src, nodes.listIterator());
    }

    @Override
    public void accept(ContentVisitor vis) {
		vis.visit(this);
	}
}
