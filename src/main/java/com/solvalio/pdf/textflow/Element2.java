/*
 * An abstract container element whose bounds, text, hit testing and position arithmetic are all
 * computed by delegating to the child list returned by getLines(). A position inside it is an
 * IndexedPosition pairing a child index with that child's own position, so nested containers yield
 * a path of indices. Hit tests read the x component of each child's offsetTo when isText() is true
 * and the y component otherwise, and stop at the first negative offset, so they give meaningful
 * answers only when children are ordered along that axis. Text length, offset lookup and text
 * output all count the separator appendSeparator writes between neighbours, which keeps
 * countPositions, positionAt and appendText in step.
 */
package com.solvalio.pdf.textflow;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;

abstract public class Element2 extends ContentElement {

	/**
	 * Every method here calls this again instead of caching it, and probe and locateRange index
	 * into separate calls, so the indices they compute only line up if successive calls return the
	 * same children in the same order.
	 */
	abstract public List<? extends ContentElement> getLines();

	/**
	 * The union of the children's text bounds; an empty rectangle when there are none.
	 */
	@Override
	public Rectangle2D getTextBounds() {
		Rectangle2D bounds = null;
		for (ContentElement e : getLines()) {
			Rectangle2D b = e.getTextBounds();
			if (b == null) {
				continue;
			}
			if (bounds == null) {
				// The first child's rectangle is cloned so that the later add calls grow a private
				// copy rather than that child's own bounds.
				bounds = (Rectangle2D) b.clone();
			} else {
				bounds.add(b);
			}
		}
		return bounds != null ? bounds : new Rectangle2D.Double();
	}

	/**
	 * True when none of the children holds a character.
	 */
	public boolean isEmpty() {
		for (ContentElement e : getLines()) {
			if (e.countPositions() > 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when a child has text other than spaces.
	 */
	@Override
	public boolean hasNonSpaceText() {
		for (ContentElement e : getLines()) {
			if (e.hasNonSpaceText()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Thrown by process when a position names a child past the end; the traversal methods declare
	 * it so it can pass up through nested containers.
	 */
	public static class ExtractionException extends Exception {
		public ExtractionException(String message) {
			super(message);
		}
	}

	@Override
	public boolean contains(double x, double y) {
		// The element's own bounds are checked first; a point inside them still fails unless some
		// child contains it, so gaps between children are not hits.
		if (!super.contains(x, y)) {
			return false;
		}

		List<? extends ContentElement> contentElements = getLines();

		for (ContentElement e : contentElements) {
			if (e.contains(x, y)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public Position2[] hitTestRange(double xPt1, double yPt1, double xPt2, double yPt2, boolean hitTest) {
		return locateRange(xPt1, yPt1, xPt2, yPt2, isText(), hitTest);
	}

	/**
	 * Result of one scan: firstIndex counts children passed before the first hit, and hitCount
	 * counts the consecutive children hit from there.
	 */
	private static class Probe {
		double x;
		double y;
		int firstIndex;
		int hitCount;

		Probe(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Offsets are read along one axis: positive counts the child as lying before the point, zero
	 * is a hit and negative ends the scan. Once a hit is found, any non-negative offset extends
	 * the run. For offsets [5, 0, 0, 3, -2] the result is firstIndex 1, hitCount 3, and the scan
	 * stops at index 4.
	 */
	private Probe probe(double x, double y, boolean contiguous, boolean hitTest) {
		Probe probe = new Probe(x, y);
		for (ContentElement t : getLines()) {
			Point2D.Double offset = t.offsetTo(x, y, hitTest);
			double mag = contiguous ? offset.x : offset.y;
			if (probe.hitCount > 0) {
				if (mag >= 0) {
					probe.hitCount++;
				} else {
					break;
				}
			} else {
				if (mag == 0) {
					probe.hitCount++;
				} else if (mag < 0) {
					break;
				} else {
					probe.firstIndex++;
				}
			}
		}
		// several sub-elements were hit: keep only the nearest one
		if (probe.hitCount > 1) {
			int firstIndex = probe.firstIndex;
			int lastIndex = firstIndex + probe.hitCount;
			// Squaring Double.MAX_VALUE overflows to infinity, so any finite offset beats this
			// start value in updateClosest.
			Point2D.Double nearest = new Point2D.Double(Double.MAX_VALUE, Double.MAX_VALUE);
			int nearestIndex = firstIndex;
			getLines().get(nearestIndex).updateClosest(probe.x, probe.y, hitTest, nearest);
			for (int i = firstIndex + 1; i < lastIndex; i++) {
				Point2D.Double candidate = new Point2D.Double(Double.MAX_VALUE, Double.MAX_VALUE);
				getLines().get(i).updateClosest(probe.x, probe.y, hitTest, candidate);
				// Squared distances are compared, and the <= lets a later child win a tie.
				if (candidate.x * candidate.x + candidate.y * candidate.y
						<= nearest.x * nearest.x + nearest.y * nearest.y) {
					nearest = candidate;
					nearestIndex = i;
				}
			}
			probe.firstIndex = nearestIndex;
			probe.hitCount = 1;
		}
		return probe;
	}

	private Position2[] locateRange(double xPt1, double yPt1, double xPt2, double yPt2, boolean contiguous,
			boolean hitTest) {

		// With no children both ends collapse to a bare position at index 0.
		if (getLines().isEmpty()) {
			return new Position2[] { new Position2(0), new Position2(0) };
		}

		Probe probe1 = probe(xPt1, yPt1, contiguous, hitTest);
		Probe probe2 = probe(xPt2, yPt2, contiguous, hitTest);

		// The probe with the earlier child becomes the start, and its own x and y are used later,
		// so the two points are effectively swapped too.
		if (probe2.firstIndex < probe1.firstIndex) {
			Probe swap = probe1;
			probe1 = probe2;
			probe2 = swap;
		}

		int firstIndex = probe1.firstIndex;
		int lastIndex = probe2.firstIndex;
		// When the second point hit nothing, its firstIndex is the first child after it, so step
		// back to the last child before it: firstIndex 4, hitCount 0 gives lastIndex 3.
		if (probe2.hitCount <= 0) {
			lastIndex--;
		}
		if (lastIndex < firstIndex) {
			lastIndex = firstIndex;
		}

		if (firstIndex == lastIndex) {
			// firstIndex equals the child count when both points lie after every child, and this
			// returns an empty pair.
			if (firstIndex >= getLines().size()) {
				return new Position2[] { new Position2(0), new Position2(0) };
			}
			// Both points fall in one child, so that child resolves the whole range from the
			// caller's unswapped coordinates. Each end is then wrapped with the child's index.
			Position2[] pair = getLines().get(firstIndex).hitTestRange(xPt1, yPt1, xPt2, yPt2, hitTest);
			return new Position2[] { new IndexedPosition(firstIndex, pair[0]),
					new IndexedPosition(firstIndex, pair[1]) };
		}

		// A range across several children is bounded by separate point hit tests. A bare index
		// position is the fallback when a test finds nothing.
		Position2 firstPosition = this.hitTestPoint(probe1.x, probe1.y, hitTest);
		if (firstPosition == null) {
			firstPosition = new Position2(firstIndex);
		}
		Position2 lastPosition = this.hitTestLastPoint(probe2.x, probe2.y, hitTest);
		if (lastPosition == null) {
			lastPosition = new Position2(lastIndex);
		}
		return new Position2[] { firstPosition, lastPosition };
	}

	@Override
	public Position2 hitTestPoint(double x, double y, boolean hitTest) {
		return this.findLast(x, y, isText(), hitTest);
	}

	/**
	 * The first child whose offset is not positive, or else the last child, is asked for a
	 * position. A null answer lets the scan move on to later children.
	 */
	private Position2 findLast(double x, double y, boolean contiguous, boolean hitTest) {
		int index = 0;
		Iterator<? extends ContentElement> e = getLines().iterator();
		while (e.hasNext()) {
			ContentElement sub = e.next();
			Point2D.Double offset = sub.offsetTo(x, y, hitTest);
			double mag = contiguous ? offset.x : offset.y;
			if (mag <= 0 || !e.hasNext()) {
				Position2 pSub = sub.hitTestPoint(x, y, hitTest);
				if (pSub != null) {
					return new IndexedPosition(index, pSub);
				}
			}
			index++;
		}
		return null;
	}

	@Override
	public Position2 hitTestLastPoint(double x, double y, boolean hitTest) {
		return findFirstAt(x, y, isText(), hitTest);
	}

	/**
	 * The forward pass leaves the iterator just past every child before the first negative offset.
	 * The backward pass then asks those children, last first. For offsets [3, 0, -1] the forward
	 * pass stops with index 2, and the backward pass tries child 1, then child 0.
	 */
	private Position2 findFirstAt(double x, double y, boolean contiguous, boolean hitTest) {
		int index = 0;
		ListIterator<? extends ContentElement> i = getLines().listIterator();
		while (i.hasNext()) {
			ContentElement sub = i.next();
			index++;
			Point2D.Double offset = sub.offsetTo(x, y, hitTest);
			double mag = contiguous ? offset.x : offset.y;
			if (mag < 0) {
				i.previous();
				index--;
				break;
			}
		}
		while (i.hasPrevious()) {
			ContentElement sub = i.previous();
			index--;
			Position2 pSub = sub.hitTestLastPoint(x, y, hitTest);
			if (pSub != null) {
				return new IndexedPosition(index, pSub);
			}
		}
		return null;
	}

	@Override
	public Position2 startPositionIn(Rectangle2D target) {
		List<? extends ContentElement> subs = getLines();
		for (int index = 0; index < subs.size(); index++) {
			ContentElement sub = subs.get(index);
			// The first intersecting child decides, even when its own answer is null; that null is
			// wrapped, not skipped.
			if (sub.intersects(target)) {
				Position2 pSub = sub.startPositionIn(target);
				return new IndexedPosition(index, pSub);
			}
		}
		return null;
	}

	@Override
	public Position2 endPositionIn(Rectangle2D target) {
		List<? extends ContentElement> subs = getLines();
		// Mirrors startPositionIn, scanning from the last child backwards.
		for (int index = subs.size() - 1; index >= 0; index--) {
			ContentElement sub = subs.get(index);
			if (sub.intersects(target)) {
				Position2 pSub = sub.endPositionIn(target);
				return new IndexedPosition(index, pSub);
			}
		}
		return null;
	}

	@Override
	public void appendText(StringBuffer sbuf) {
		ContentElement prior = null;
		for (ContentElement t : getLines()) {
			if (prior != null) {
				// The earlier child writes the separator, seeing the next child, before that
				// child's text. The same false flag is used in countPositions and positionAt, so
				// their lengths agree with this output.
				prior.appendSeparator(sbuf, t, false);
			}
			t.appendText(sbuf);
			prior = t;
		}
	}

	@Override
	public void appendPlain(StringBuffer sbuf) {
		ContentElement prior = null;
		for (ContentElement t : getLines()) {
			if (prior != null) {
				prior.appendSeparator(sbuf, t, false);
			}
			t.appendPlain(sbuf);
			prior = t;
		}
	}

	/**
	 * Each separator is measured by writing it into a scratch buffer. Children of lengths 5 and 3
	 * with a one-character separator give 9.
	 */
	@Override
	protected int countPositions() {
		ContentElement prior = null;
		List<? extends ContentElement> subs = getLines();
		StringBuffer sbuf = new StringBuffer();
		int length = 0;
		for (ContentElement t : subs) {
			if (prior != null) {
				sbuf.setLength(0);
				prior.appendSeparator(sbuf, t, false);
				length += sbuf.length();
			}
			prior = t;
			length += t.countPositions();
		}
		return length;
	}

	@Override
	protected Position2 positionAt(int offset) {
		ContentElement prior = null;
		List<? extends ContentElement> subs = getLines();
		StringBuffer sbuf = new StringBuffer();
		int index = 0;
		for (ContentElement t : subs) {
			if (prior != null) {
				sbuf.setLength(0);
				prior.appendSeparator(sbuf, t, false);
				offset -= sbuf.length();
			}
			int subLength = t.countPositions();
			if (subLength > offset) {
				Position2 cursor = t.positionAt(offset);
				return new IndexedPosition(index, cursor);
			}
			offset -= subLength;
			index++;
			prior = t;
		}
		return new Position2(index);
	}

	@Override
	protected void findMatches(List<TextFragment> spans, Pattern pattern, int startOffset) throws ExtractionException {
		// Children are searched one after another with the same startOffset; their texts are not
		// joined here.
		for (ContentElement t : getLines()) {
			t.findMatches(spans, pattern, startOffset);
		}
	}

	@Override
	protected void findRanges(List<GlyphRun> ranges, Pattern pattern) throws ExtractionException {
		for (ContentElement t : getLines()) {
			t.findRanges(ranges, pattern);
		}
	}

	@Override
	protected void collectGlyphs(List<GlyphRun> glyphs) throws ExtractionException {
		for (ContentElement t : getLines()) {
			t.collectGlyphs(glyphs);
		}
	}

	@Override
	public void process(PathCollector collector, Position2 startPos, Position2 endPos) throws ExtractionException {
		// Each typed overload forwards to the generic process(startPos, endPos, sink), which swaps
		// the argument order.
		this.process(startPos, endPos, collector);
	}

	@Override
	public void process(Collector collector, Position2 startPos, Position2 endPos) throws ExtractionException {
		this.process(startPos, endPos, collector);
	}

	@Override
	public void process(TextCollector collector, Position2 startPos, Position2 endPos) throws ExtractionException {
		this.process(startPos, endPos, collector);
	}

	@Override
	public void process(RtfVisitor visitor, Position2 startPos, Position2 endPos) throws ExtractionException {
		this.process(startPos, endPos, visitor);
	}

	@Override
	public void process(RunCollector sink, Position2 startPos, Position2 endPos) throws ExtractionException {
		this.process(startPos, endPos, sink);
	}

	@Override
	public void process(SkipCollector sink, Position2 startPos, Position2 endPos) throws ExtractionException {

		this.process(startPos, endPos, sink);
	}

	@Override
	public Position2[] charRange(Position2 position) throws ExtractionException {
		List<? extends ContentElement> subs = getLines();
		if (subs.isEmpty()) {
			return null;
		}

		// A null position, or an index past the end, falls back to the last child. Only an
		// IndexedPosition supplies an inner position.
		int index = (position != null && position.index < subs.size()) ? position.index : subs.size() - 1;
		Position2 pSub = (position instanceof IndexedPosition) ? ((IndexedPosition) position).child : null;
		Position2[] pair = subs.get(index).charRange(pSub);
		if (pair != null) {
			return new Position2[] { new IndexedPosition(index, pair[0]), new IndexedPosition(index, pair[1]) };
		} else {
			return null;
		}
	}

	@Override
	public Position2[] lineRange(Position2 position) {
		List<? extends ContentElement> subs = getLines();
		if (subs.isEmpty()) {
			return null;
		}

		int index = (position != null && position.index < subs.size()) ? position.index : subs.size() - 1;
		Position2 pSub = (position instanceof IndexedPosition) ? ((IndexedPosition) position).child : null;
		Position2[] pair = subs.get(index).lineRange(pSub);
		if (pair != null) {
			return new Position2[] { new IndexedPosition(index, pair[0]), new IndexedPosition(index, pair[1]) };
		} else {
			return null;
		}
	}

	@Override
	public void process(Position2 startPos, Position2 endPos, Sink sink) throws ExtractionException {
		List<? extends ContentElement> subs = getLines();

		// A null start means the first child and a null end means past the last child, each with
		// no inner position.
		int startIndex = 0;
		int endIndex = subs.size();
		Position2 pStart = null;
		Position2 pEnd = null;
		if (startPos != null) {
			startIndex = startPos.index;
			if (startPos instanceof IndexedPosition) {
				pStart = ((IndexedPosition) startPos).child;
			}
		}
		if (endPos != null) {
			endIndex = endPos.index;
			if (endPos instanceof IndexedPosition) {
				pEnd = ((IndexedPosition) endPos).child;
			}
		}

		if (startIndex == endIndex) {
			// When both ends name one child, it is visited only if the end is null or indexed. A
			// bare end position at the start index visits nothing.
			if (endPos == null || endPos instanceof IndexedPosition) {
				if (startIndex < subs.size()) {
					sink.visit(subs.get(startIndex), pStart, pEnd, this);
				} else {
					throw new ExtractionException("Position index out of bounds. This: " + this + " Start: " + startPos
							+ " End: " + endPos);
				}
			}
		} else if (startIndex < endIndex && endIndex <= subs.size()) {
			sink.visit(subs.get(startIndex), pStart, null, this);
			for (int infix = startIndex + 1; infix < endIndex; infix++) {
				sink.visit(subs.get(infix), null, null, this);
			}
			if (endIndex < subs.size() && endPos instanceof IndexedPosition) {
				ContentElement t = subs.get(endIndex);
				// The end child is visited only when the end position is indexed and lies past its
				// first step. An end at offset 0 of that child, or a bare end index, leaves the
				// child out.
				if (t.indexOf(pEnd) > 0) {
					sink.visit(t, null, pEnd, this);
				}
			}
		}
	}

	@Override
	public boolean isValid() {
		List<? extends ContentElement> subs = getLines();
		// A container with no children is invalid; otherwise a single valid child is enough.
		if (subs.isEmpty()) {
			return false;
		}
		for (ContentElement t : subs) {
			if (t.isValid()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Selects the hit-test axis: false reads y offsets, and a subclass returning true reads x.
	 * isForward is always its opposite.
	 */
	protected boolean isText() {
		return false;
	}

	protected boolean isForward() {
		return !isText();
	}

	@Override
	protected void updateClosest(double x, double y, boolean hitTest, Point2D.Double nearest) {

		// Pruning: if this element's own offset is no nearer than the best so far, its children
		// are skipped. Otherwise the children update nearest in place; this element's own offset
		// is never stored.
		Point2D.Double offset = offsetTo(x, y, hitTest);
		if (offset.x * offset.x + offset.y * offset.y >= nearest.x * nearest.x + nearest.y * nearest.y) {
			return;
		}

		for (ContentElement sub : this.getLines()) {
			sub.updateClosest(x, y, hitTest, nearest);
		}
	}

	@Override
	public boolean isNear(Point2D point, double tol, boolean hitTest) {
		for (ContentElement t : getLines()) {
			Point2D.Double offset = t.offsetTo(point.getX(), point.getY(), hitTest);
			// A child is searched only when its offset is under tol on both axes.
			if (Math.abs(offset.x) < tol && Math.abs(offset.y) < tol) {
				if (t.isNear(point, tol, hitTest)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected int getStep() {
		// Unlike countPositions, this adds no separator lengths.
		int nodes = 0;
		for (ContentElement t : getLines()) {
			nodes += t.getStep();
		}
		return nodes;
	}

	@Override
	protected int indexOf(Position2 p) {
		Iterator<? extends ContentElement> it = getLines().iterator();
		int nodeIndex = 0;
		int length = 0;
		// Steps of the children before p.index are summed. An index past the child count exhausts
		// the iterator and throws. With steps [4, 2, 7] and position (2, c), the result is 6 plus
		// child 2's indexOf(c).
		while (nodeIndex < p.index) {
			nodeIndex++;
			length += it.next().getStep();
		}
		if (p instanceof IndexedPosition && it.hasNext()) {
			IndexedPosition ip = (IndexedPosition) p;
			length += it.next().indexOf(ip.child);
		}
		return length;
	}

	public static class IndexedPosition extends Position2 {
		/**
		 * The position inside child number index; null means no inner position.
		 */
		Position2 child;

		public IndexedPosition(int index, Position2 child) {
			super(index);
			this.child = child;
		}

		@Override
		public Position2 copy() {
			Position2 copy = null;
			if (child != null) {
				// Copies the whole chain of inner positions, not only the top level.
				copy = child.copy();
			}
			return new IndexedPosition(index, copy);
		}

		@Override
		public boolean equalsPosition(Position2 other) {
			// A bare Position2 never equals an indexed one, even with the same index.
			if (!(other instanceof IndexedPosition)) {
				return false;
			}
			IndexedPosition ip = (IndexedPosition) other;
			if (index != ip.index) {
				return false;
			}
			if (child != null) {
				return child.equalsPosition(ip.child);
			} else if (ip.child == null) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public boolean isBefore(Position2 other) {
			return comparePosition(this, other) < 0;
		}

		@Override
		public String toString() {
			if (child == null) {
				return new String("" + index);
			} else {
				return new String(index + ", " + child);
			}
		}

		/**
		 * Positions are ordered by index first, then by inner positions, recursively. A missing
		 * inner position sorts first: (2, null) against (2, c) gives 0 − 1 = −1. At equal index,
		 * an indexed position sorts after a bare one.
		 */
		public static int comparePosition(Position2 p1, Position2 p2) {
			if (p2.index > p1.index)
				return -1;
			else if (p2.index < p1.index)
				return 1;
			else if (p1 instanceof IndexedPosition && p2 instanceof IndexedPosition) {
				Position2 c1 = ((IndexedPosition) p1).child;
				Position2 c2 = ((IndexedPosition) p2).child;
				if (c1 == null || c2 == null)
					return (c1 == null ? 0 : 1) - (c2 == null ? 0 : 1);
				return comparePosition(c1, c2);
			}
			else if (p1 instanceof IndexedPosition)
				return 1;
			else if (p2 instanceof IndexedPosition)
				return -1;
			else
				return 0;
		}

		@Override
		public void advance() {
			// Only the innermost position moves. The index grows only when there is no inner
			// position, and nothing carries over into the next child here.
			if (child != null) {
				child.advance();
			} else {
				index++;
			}
		}
	}
}
