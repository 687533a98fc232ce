/*
 * Holds a column of TextRun lines in descending order of getBottom, together with running
 * aggregates: union bounds, the layout box, the sum, minimum and maximum of each line's
 * getAverageWidth, and the sum of getAverageSpacing. A new line or word is placed by its bottom
 * value. If an adjacent run accepts it through mergeWithBlock or addWord, the merged run absorbs
 * its neighbours and every aggregate is rebuilt. Otherwise the line is inserted and the aggregates
 * are updated incrementally. Two blocks combine only when isSimilar scores them at 0.9 or more;
 * their lines are then interleaved by ReadingOrder.mergeByBottom into a new block.
 */
package com.solvalio.pdf.textflow;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class TextBlock extends Element2 implements Block {
	protected List<TextRun> lines = new ArrayList<TextRun>();
	protected Rectangle2D bounds;
	protected Rectangle2D layoutBounds;
	/**
	 * Sum of getAverageWidth over all lines; minValue and maxValue track the extremes of the same
	 * per-line value.
	 */
	protected double totalValue;
	protected double maxValue;
	protected double minValue;
	protected double weight;
	protected double totalGap;
	protected double ratio;

	@Override
	public String toString() {
		return "<<<C>>>\n" + lines + "\n<<</C>>>\n";
	}

	public TextBlock(TextRun l) {
		lines.add(l);
		// Cloned because later Rectangle2D.add calls grow these rectangles in place and must not
		// alter the run's own bounds.
		bounds = (Rectangle2D) l.getBounds().clone();
		layoutBounds = (Rectangle2D) l.getBox().clone();
		totalValue += l.getAverageWidth();
		maxValue = minValue = l.getAverageWidth();
		totalGap += l.getAverageSpacing();
	}

	/**
	 * Rebuilds every aggregate from scratch after lines were merged or removed, because the
	 * incremental helpers can only add a line and never subtract one.
	 */
	private void recalculate() {
		Iterator<TextRun> i = lines.iterator();
		bounds = null;
		totalValue = 0;
		// minValue starts above any real value so the first line sets it.
		maxValue = 0;
		minValue = Double.POSITIVE_INFINITY;
		totalGap = 0;
		while (i.hasNext()) {
			TextRun l = i.next();
			if (bounds == null) {
				bounds = (Rectangle2D) l.getBounds().clone();
				layoutBounds = (Rectangle2D) l.getBox().clone();
			} else {
				bounds.add(l.getBounds());
				layoutBounds.add(l.getBox());
			}
			// Sums getAverageWidth, like the constructor and the append/prepend/insert helpers.
			totalValue += l.getAverageWidth();
			maxValue = Math.max(maxValue, l.getAverageWidth());
			minValue = Math.min(minValue, l.getAverageWidth());
			totalGap += l.getAverageSpacing();
		}
	}

	private TextBlock() {
	}

	/**
	 * Every element must be a TextRun; the first one seeds the bounds, so an empty list fails at
	 * get(0).
	 */
	private TextBlock(List<Block> l) {
		this((TextRun) l.get(0));
		Iterator<Block> i = l.iterator();
		i.next();
		while (i.hasNext()) {
			appendLine((TextRun) i.next());
		}
	}

	/**
	 * Relies on bounds and layoutBounds already being set by a constructor, since add is called on
	 * them directly.
	 */
	private void appendLine(TextRun r) {
		lines.add(r);
		bounds.add(r.getBounds());
		layoutBounds.add(r.getBox());
		totalValue += r.getAverageWidth();
		maxValue = Math.max(maxValue, r.getAverageWidth());
		minValue = Math.min(minValue, r.getAverageWidth());
		totalGap += r.getAverageSpacing();
	}

	private void prependLine(TextRun r) {
		lines.add(0, r);
		bounds.add(r.getBounds());
		layoutBounds.add(r.getBox());
		totalValue += r.getAverageWidth();
		maxValue = Math.max(maxValue, r.getAverageWidth());
		minValue = Math.min(minValue, r.getAverageWidth());
		totalGap += r.getAverageSpacing();
	}

	private void insertLine(TextRun r, ListIterator<TextRun> i) {
		i.add(r);
		bounds.add(r.getBounds());
		layoutBounds.add(r.getBox());
		totalValue += r.getAverageWidth();
		maxValue = Math.max(maxValue, r.getAverageWidth());
		minValue = Math.min(minValue, r.getAverageWidth());
		totalGap += r.getAverageSpacing();
	}

	/**
	 * Gives the copy its own list and its own rectangles, but the TextRun objects are shared with
	 * this block.
	 */
	public TextBlock copy() {
		TextBlock b = new TextBlock();
		b.lines.addAll(lines);
		b.bounds = (Rectangle2D) bounds.clone();
		b.layoutBounds = (Rectangle2D) layoutBounds.clone();
		b.totalValue = totalValue;
		b.maxValue = maxValue;
		b.minValue = minValue;
		b.weight = weight;
		b.totalGap = totalGap;
		b.ratio = ratio;
		return b;
	}

	public double getLayoutLeft() {
		return getLeft();
	}

	public double getLayoutRight() {
		return getRight();
	}

	public double getLayoutTop() {
		return getTop();
	}

	public double getLayoutBottom() {
		return getBottom();
	}

	public Rectangle2D getUnionBounds() {
		return bounds;
	}

	@Override
	public List<? extends ContentElement> getLines() {
		return lines;
	}

	@Override
	public Rectangle2D getBounds() {
		return bounds;
	}

	@Override
	public void appendSeparator(StringBuffer b, ContentElement p, boolean verbose) {
		// Emits a line separator only between elements; nothing is written before the first one.
		if (p != null) {
			b.append(LINE_SEPARATOR);
		}
	}

	@Override
	public void appendTo(StringBuffer b, ContentElement prev, FontDescriptor desc) {
		if (prev != null) {
			b.append(desc.getEncoding());
		}
	}

	@Override
	public double getLeft() {
		return layoutBounds.getMinX();
	}

	@Override
	public double getRight() {
		return layoutBounds.getMaxX();
	}

	@Override
	public double getAverageSpacing() {
		// Mean of the per-line spacing; for example, spacings 2 and 4 over two lines give 3.
		return totalGap / lines.size();
	}

	@Override
	public Block joinWith(Block b) {
		// Double dispatch: the other block's mergeWith runs with this block as its argument.
		return b.mergeWith(this);
	}

	@Override
	public Block joinFrom(Block b) {
		return b.tryJoin(this);
	}

	@Override
	public double getTop() {
		return layoutBounds.getMinY();
	}

	@Override
	public double getBottom() {
		return layoutBounds.getMaxY();
	}

	/**
	 * Half the smallest recorded value.
	 */
	@Override
	public double getGapTolerance() {
		return minValue * 0.5;
	}

	// Averages horizontal alignment, vertical closeness and line size similarity.
	protected boolean isSimilar(TextBlock b) {
		double v = horizontalOverlap(b) / 3.0 + verticalOverlap(b) / 3.0 + centerRatio(b) / 3.0;
		// Example: full horizontal and vertical scores with a centre ratio of 0.7 give 1/3 + 1/3 +
		// 0.7/3 = 0.9, which just passes.
		if (v >= 0.9) {
			return true;
		}
		return false;
	}

	/**
	 * Compares the midpoints of the two width ranges as smaller over larger, giving a value in
	 * (0,1]; for ranges 8..12 and 10..14 it is 10/12, about 0.83.
	 */
	private double centerRatio(TextBlock b) {
		double c1 = minValue + (maxValue - minValue) / 2;
		double c2 = b.minValue + (b.maxValue - b.minValue) / 2;
		double d1 = Math.min(c1, c2);
		double d2 = Math.max(c1, c2);
		return d1 / d2;
	}

	private double verticalOverlap(TextBlock b1) {
		// Positive t is the empty gap between the blocks; touching or overlapping blocks give t <=
		// 0 and score 1.
		double t = Math.max(getTop() - b1.getBottom(), b1.getTop() - getBottom());
		if (t <= 0) {
			return 1;
		}
		// The gap is scaled by the shorter block height and clamped at 0; for heights 20 and 40
		// with a gap of 5 the score is 1 - 5/20 = 0.75.
		double tb = 1 - t / Math.min(getBottom() - getTop(), b1.getBottom() - b1.getTop());
		if (tb < 0) {
			return 0;
		}
		return tb;
	}

	private double horizontalOverlap(TextBlock b1) {
		double gb = getLeft();
		double gb1 = b1.getLeft();
		double hb = getRight();
		double hb1 = b1.getRight();
		double hd = hb - gb;
		double hd1 = hb1 - gb1;
		double hc = gb + hd / 2;
		double hc1 = gb1 + hd1 / 2;
		double d0 = Math.abs(gb1 - gb);
		double d1 = Math.abs(hb1 - hb);
		double d2 = Math.abs(hc1 - hc);
		// Keeps the best of the left-edge, right-edge and centre alignments, so left-aligned,
		// right-aligned and centred columns all score well.
		d0 = Math.min(d0, Math.min(d2, d1));
		double tb = 1 - d0 / Math.min(hd, hd1);
		// Scales by the narrower-to-wider width ratio; widths 100 and 80 with aligned left edges
		// give 1 * 0.8 = 0.8.
		tb = Math.min(hd, hd1) / Math.max(hd, hd1) * tb;
		if (tb < 0) {
			return 0;
		}
		return tb;
	}

	@Override
	public Block mergeWith(TextBlock b) {
		if (!isSimilar(b))
			return null;
		// Builds a new block instead of changing either input; null means the blocks are not
		// similar enough.
		List<Block> l = ReadingOrder.mergeByBottom(b.lines, lines);
		return new TextBlock(l);
	}

	@Override
	public Block tryJoin(TextBlock b) {
		return null;
	}

	public double getAverageValue() {
		return totalValue / lines.size();
	}

	/**
	 * A column made of two lines, the upper one first; null when the lower line does not line up
	 * with the upper one.
	 */
	public static TextBlock fromRuns(TextRun upper, TextRun lower) {
		TextBlock column = new TextBlock(upper);
		return column.acceptsLine(lower) ? column : null;
	}

	/**
	 * addToLines returns true on every path, so the result depends only on isAligned.
	 */
	public boolean acceptsLine(TextRun r) {
		if (!isAligned(r)) {
			return false;
		}
		return addToLines(r);
	}

	private boolean addToLines(TextRun r) {
		// Leaves the cursor just before the first line whose bottom is at or below r's bottom, or
		// at the end when there is none, which keeps the descending order.
		ListIterator<TextRun> i = lines.listIterator();
		while (i.hasNext()) {
			TextRun l = i.next();
			if (r.getBottom() >= l.getBottom()) {
				i.previous();
				break;
			}
		}
		if (i.hasPrevious()) {
			TextRun p = i.previous();
			// The run that sits later in the list is always the receiver of mergeWithBlock; here r
			// would follow p.
			TextRun m = (TextRun) r.mergeWithBlock(p, getBox());
			if (m != null) {
				// Replaces p with the merged run while the cursor sits before it, which is the
				// position mergeNeighbors expects.
				i.set(m);
				mergeNeighbors(i);
				recalculate();
				return true;
			}
			i.next();
		}

		if (i.hasNext()) {
			TextRun p = i.next();
			TextRun m = (TextRun) p.mergeWithBlock(r, getBox());
			if (m != null) {
				// After set, stepping back puts the cursor before the merged run so mergeNeighbors
				// starts from it.
				i.set(m);
				i.previous();
				mergeNeighbors(i);
				recalculate();
				return true;
			}
			i.previous();
		}

		// No successor means r has the smallest bottom and goes last; no predecessor means it has
		// the largest and goes first.
		if (!i.hasNext()) {
			appendLine(r);
			return true;
		}

		if (!i.hasPrevious()) {
			prependLine(r);
			return true;
		}

		insertLine(r, i);

		return true;
	}

	double horizontalOverlapRatio(TextRun r) {
		Rectangle2D tb = getBox();
		Rectangle2D bump = r.getBox();
		Rectangle2D intersection = tb.createIntersection(bump);
		// Both branches divide by the run's width; a narrow run needs more than 90% of its width
		// inside the box, and a run at least as wide needs more than 95%. Example: box 0..100 and
		// run 10..60 gives 50/50 = 1, so the result is 1.0.
		if (bump.getWidth() < tb.getWidth()) {
			double ratio = intersection.getWidth() / Math.min(bump.getWidth(), tb.getWidth());
			if (ratio > 0.9) {
				return 1.0;
			}
		} else {
			double ratio = intersection.getWidth() / Math.max(bump.getWidth(), tb.getWidth());
			if (ratio > 0.95) {
				return 1.0;
			}
		}

		// Without a near-full overlap this falls back to the same edge-and-centre score as
		// horizontalOverlap.
		double gb = getLeft();
		double gb1 = r.getLeft();
		double hb = getRight();
		double hb1 = r.getRight();
		double hd = hb - gb;
		double hd1 = hb1 - gb1;
		double hc = gb + hd / 2;
		double hc1 = gb1 + hd1 / 2;
		double d0 = Math.abs(gb1 - gb);
		double d1 = Math.abs(hb1 - hb);
		double d2 = Math.abs(hc1 - hc);
		d0 = Math.min(d0, Math.min(d2, d1));
		double tb1 = 1 - d0 / Math.min(hd, hd1);
		tb1 = Math.min(hd, hd1) / Math.max(hd, hd1) * tb1;
		if (tb1 < 0) {
			return 0;
		}
		return tb1;
	}

	private boolean isAligned(TextRun r) {
		double ratio = horizontalOverlapRatio(r);
		// The size reference is the smaller of the block's mean width value and the run's; the gap
		// must be under 4 times it. Example: size 10 and gap 35 give 3.5, which passes when the
		// overlap ratio exceeds 0.8.
		double size = Math.min(getAverageHeight(), r.getAverageWidth());
		double distance = 0;
		if (getBottom() > r.getBottom()) {
			// The gap is measured on the side where the run lies; overlapping extents give a
			// negative distance, which always passes the distance test.
			distance = getTop() - r.getBottom();
		} else {
			distance = r.getTop() - getBottom();
		}
		distance = distance / size;
		if (distance < 4 && ratio > .8) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Despite its name, this divides totalValue, the sum of getAverageWidth, exactly as
	 * getAverageValue does.
	 */
	private double getAverageHeight() {
		return totalValue / lines.size();
	}

	@Override
	public Block joinLine(TextRun r) {
		// On success this block has been changed in place and is returned itself, not a new block.
		if (acceptsLine(r))
			return this;
		return null;
	}

	@Override
	public Block mergeLine(TextRun r) {
		if (acceptsLine(r))
			return this;
		return null;
	}

	@Override
	public Block mergeWord(TextBlock2 w) {
		if (addWord(w))
			return this;
		return null;
	}

	/**
	 * Expects the cursor just before a freshly merged run. It first folds following runs into that
	 * run, then preceding ones, and stops in each direction at the first refusal. The list
	 * shrinks, so callers must call recalculate afterwards.
	 */
	private void mergeNeighbors(ListIterator<TextRun> i) {
		TextRun p = i.next();
		TextRun n;
		while (i.hasNext()) {
			n = i.next();
			TextRun m = (TextRun) n.mergeWithBlock(p, getBox());
			if (m == null) {
				i.previous();
				break;
			}
			// Removes the absorbed follower, then steps back to overwrite the current run with the
			// merged one and moves past it again.
			i.remove();
			i.previous();
			i.set(m);
			n = i.next();
			p = m;
		}
		i.previous();
		while (i.hasPrevious()) {
			n = i.previous();
			TextRun m = (TextRun) p.mergeWithBlock(n, getBox());
			if (m == null) {
				break;
			}
			// Removes the absorbed predecessor; the next, set and previous calls then put the
			// merged run in place of p and leave the cursor before it.
			i.remove();
			i.next();
			i.set(m);
			i.previous();
			p = m;
		}

	}

	@Override
	public Block joinWord(TextBlock2 w) {
		return mergeWord(w);
	}

	public static Block mergeLines(TextRun l1, TextRun l2) {

		double rt = l1.overlapRatio(l2, null);
		double hc = Math.min(l1.getAverageWidth(), l2.getAverageWidth());
		// The gap from l2's bottom to l1's top must be under twice the smaller average width; with
		// a width of 10 and a gap of 15 the ratio is 1.5. Overlapping lines give a negative gap
		// and pass this check.
		if ((l1.getTop() - l2.getBottom()) / hc < 2 && rt > .8) {
			TextBlock b = new TextBlock(l1);
			if (b.acceptsLine(l2)) {
				return b;
			}
		}
		return null;
	}

	public boolean addWord(TextBlock2 w) {
		ListIterator<TextRun> i = lines.listIterator();
		while (i.hasNext()) {
			TextRun l = i.next();
			if (w.getBottom() >= l.getBottom()) {
				i.previous();
				break;
			}
		}
		if (i.hasPrevious()) {
			TextRun p = i.previous();
			// First tries to fit the word into an existing line next to its position. Only when
			// neither neighbour takes it does the word become a new run, which isAligned may still
			// reject.
			if (p.addWord(w, getBox())) {
				mergeNeighbors(i);
				recalculate();
				return true;
			}
			i.next();
		}
		if (i.hasNext()) {
			TextRun n = i.next();
			if (n.addWord(w, getBox())) {
				i.previous();
				mergeNeighbors(i);
				recalculate();
				return true;
			}
		}

		return acceptsLine(w.toTextRun());
	}

	@Override
	public Block mergeWithBlock(Block b, Rectangle2D region) {
		// The region argument is ignored; only another TextBlock can be combined, and only through
		// the same similarity test as mergeWith.
		if (b instanceof TextBlock) {
			return mergeBlock((TextBlock) b);
		}
		return null;
	}

	@Override
	public Block joinWithBlock(Block b, Rectangle2D region) {
		if (b instanceof TextBlock) {
			return mergeBlock((TextBlock) b);
		}
		return null;
	}

	private TextBlock mergeBlock(TextBlock b) {
		if (!isSimilar(b))
			return null;

		List<Block> l = ReadingOrder.mergeByBottom(b.lines, lines);
		return new TextBlock(l);
	}

	@Override
	public Rectangle2D getBox() {
		return layoutBounds;
	}

	@Override
	public int compareBottom(Block b) {
		// Uses the last line, which has the smallest bottom under the descending order; compareTop
		// uses the first. Both need at least one line.
		return (lines.get(lines.size() - 1)).compareBottom(b);
	}

	@Override
	public int compareTop(Block b) {
		return (lines.get(0)).compareTop(b);
	}

	@Override
	public void accept(ContentVisitor visitor) {
		visitor.visit(this);
	}
}
