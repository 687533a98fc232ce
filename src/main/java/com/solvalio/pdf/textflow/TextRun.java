/*
 * Groups TextBlock2 fragments, one per line, into a vertical run, keeping the union of their
 * bounds and boxes and running totals of line height, inter-line gap, word spacing and character
 * width whose averages feed the scoring. Fragments enter through the constructors, through addWord
 * (insertionIndex picks a slot, then joinFragment, tryJoinAt or tryAppendFragment, ending in
 * insertFragment), or through mergeRun, which builds a new run from two runs. Most acceptance
 * tests average three scores with equal weight and require at least 0.9. The Block join methods
 * fall back to TextBlock.fromRuns when mergeRun gives null.
 */
package com.solvalio.pdf.textflow;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TextRun extends Element2 implements Block {
	/**
	 * Ordered fragment list; index -1 in insertFragment means prepend and index size() means
	 * append.
	 */
	protected LinkedList<TextBlock2> chunks = new LinkedList<TextBlock2>();

	protected Rectangle2D bounds; // current bounds of the block

	/**
	 * Union of the fragments' layout boxes; getLeft, getRight, getTop and getBottom read from it.
	 */
	protected Rectangle2D box;

	/**
	 * Holds the sum of fragment line heights, not widths; getAverageWidth and getSize read it.
	 */
	protected double totalWidth;

	/**
	 * Sum of gaps between adjacent lines.
	 */
	protected double totalGap;

	protected double totalSpacing;

	/**
	 * Sum of the fragments' average character widths.
	 */
	protected double totalSize;

	@Override
	public String toString() {
		return new StringBuilder("<<<P>>>\n").append(chunks).append("\n<<</P>>>\n").toString();
	}

	public TextRun(TextBlock2 firstFragment) {
		chunks.add(firstFragment);
		// Cloned so that later add calls grow the run's rectangles without changing the fragment's
		// own.
		bounds = (Rectangle2D) firstFragment.getBounds().clone();
		box = (Rectangle2D) firstFragment.getBox().clone();
		totalWidth += firstFragment.getLineHeight();
		totalSpacing += firstFragment.getAverageSpacing();
		totalSize += firstFragment.getAvgCharWidth();
	}

	private TextRun() {
		// for copy()
	}

	/**
	 * The list must be non-empty; the rest are appended in list order so the totals are rebuilt.
	 */
	private TextRun(List<TextBlock2> f) {
		this(f.get(0));
		Iterator<TextBlock2> i = f.iterator();
		i.next();
		while (i.hasNext())
			addFragment(i.next());
	}

	/**
	 * Appends a fragment at the end and updates the running totals.
	 * 
	 * @param fragment
	 */
	private void addFragment(TextBlock2 fragment) {
		// Measured against the run's top before the box grows: top 100 and fragment bottom 90 add
		// 10.
		totalGap += getTop() - fragment.getBottom();
		chunks.add(fragment);
		bounds.add(fragment.getBounds());
		box.add(fragment.getBox());
		totalWidth += fragment.getLineHeight();
		totalSpacing += fragment.getAverageSpacing();
		totalSize += fragment.getAvgCharWidth();
	}

	public TextRun copy() {
		TextRun p = new TextRun();
		// A new list holding the same fragment objects; only the rectangles are cloned.
		p.chunks.addAll(chunks);
		p.bounds = (Rectangle2D) bounds.clone();
		p.box = (Rectangle2D) box.clone();
		p.totalWidth = totalWidth;
		p.totalGap = totalGap;
		p.totalSpacing = totalSpacing;
		p.totalSize = totalSize;
		return p;
	}

	/**
	 * Average character width over all fragments.
	 * 
	 * @return
	 */
	double getAverageSize() {
		return totalSize / chunks.size();
	}

	protected double overlapScore(TextBlock2 fragment) {
		final double precise = 1.6;
		double denominator = precise * Math.min(fragment.getAvgCharWidth(), getAverageSize());
		// Yields 1 when the horizontal overlap plus 1.6 times the smaller char width is
		// non-negative; with widths 5 and 6 the slack is 8, so an 8-unit gap still scores 1.
		return Math.min(fragment.getRight(), getRight()) - Math.max(fragment.getLeft(), getLeft()) + denominator >= 0 ? 1
					: 0;
	}

	@Override
	public void appendTo(StringBuffer s, ContentElement prev, FontDescriptor lastFont) {
		// lastFont must be non-null whenever prev is given.
		if (prev != null)
			s.append(lastFont.getEncoding());
	}

	@Override
	public void appendSeparator(StringBuffer s, ContentElement next, boolean sameFont) {
		s.append(LINE_SEPARATOR);
	}

	protected static boolean fragmentsMatch(TextBlock2 first, TextBlock2 second, Rectangle2D preferredBounds) {
		final double fuzziness = 0.9;

		double sizeSimilarity = ratioScore(first.getLineHeight(), second.getLineHeight());
		double leftMostTimelessness = horizontalScore(first, second, preferredBounds);
		double topMostTimelessness = verticalScore(first, second);
		// Each score lies in [0,1]. A vertical score of 0.5 caps the average at 0.83, so only a
		// vertical score of 1 can pass, and then size and horizontal scores must sum to at least
		// 1.7.
		return (sizeSimilarity / 3.0 + leftMostTimelessness / 3.0 + topMostTimelessness / 3.0) >= fuzziness;
	}

	/**
	 * Scores the vertical distance between the top of the first fragment and the bottom of the second one, relative to the line
	 * height of the first fragment.
	 * 
	 * @param first
	 * @param second
	 * @return
	 */
	private static double verticalScore(TextBlock2 first, TextBlock2 second) {
		// Example: line height 10, first top 100, second bottom 97 gives 0.3 and a score of 1.0.
		double relativeDifference = (first.getTop() - second.getBottom()) / first.getLineHeight();
		if (relativeDifference > -1.5 && relativeDifference < 0.5)
			return 1.0;
		else if (relativeDifference > -2.0 && relativeDifference < 1.0)
			return 0.5;
		else if (relativeDifference > -3.0 && relativeDifference < 2.0)
			return 0.1;
		else
			return 0;
	}

	private static double horizontalScore(TextBlock2 a, TextBlock2 b, Rectangle2D preferredBounds) {
		// With preferred bounds, the score is the share of the combined span lying inside them,
		// dropped to 0 below 0.75.
		if (preferredBounds != null) {
			double preferredLeft = preferredBounds.getMinX();
			double preferredRight = preferredBounds.getMaxX();
			double realLeft = Math.min(a.getLeft(), b.getLeft());
			double realRight = Math.max(a.getRight(), b.getRight());
			double overlapRel = (Math.min(preferredRight, realRight) - Math.max(preferredLeft, realLeft))
						/ (realRight - realLeft);
			if (overlapRel < 0.75)
				return 0;
			return overlapRel;
		}

		double deltaLeft = Math.abs(a.getLeft() - b.getLeft());

		double tolerance = Math.min(a.getAvgCharWidth(), b.getAvgCharWidth());

		// Left, right or centre alignment within the smaller character width counts as full
		// agreement.
		if (deltaLeft <= tolerance)
			return 1;
		if (Math.abs(b.getRight() - a.getRight()) <= tolerance)
			return 1;

		double widthA = a.getRight() - a.getLeft();
		double widthB = b.getRight() - b.getLeft();
		double deltaCenter = widthA / 2 + a.getLeft() - (widthB / 2 + b.getLeft());
		if (Math.abs(deltaCenter) <= tolerance)
			return 1;
		else {
			// Otherwise the overlap relative to the narrower fragment; disjoint or zero-width
			// fragments score 0.
			double overlap = Math.min(a.getRight(), b.getRight()) - Math.max(a.getLeft(), b.getLeft());
			if (overlap < 0)
				return 0;
			else {
				double denominator = Math.min(widthA, widthB);
				if (denominator <= 0)
					return 0;
				return overlap / denominator;
			}
		}
	}

	/**
	 * 
	 * @param a
	 * @param b
	 * @return value in [0, 1]
	 */
	private static double ratioScore(double a, double b) {
		double min = Math.min(a, b);
		double max = Math.max(a, b);
		double ratio = min / max;

		final double sensitivity = 0.9;
		if (ratio >= sensitivity)
			return 1;
		// Heights 8 and 10 give ratio 0.8 and score 0.72; at 0.9 or more the score jumps to 1.
		return ratio * sensitivity;
	}

	/**
	 * Returns a position in the list to which the fragment can be inserted.
	 * 
	 * @param f
	 * @return the index at which the fragment fits
	 */
	protected int insertionIndex(TextBlock2 f) {

		double currentLineHeight = getLineSpacing();
		// Falls back to the average line height when the spacing is less than the first fragment's
		// size.
		if (currentLineHeight < chunks.getFirst().getSize()) {
			currentLineHeight = getSize() / chunks.size();
		}

		// Slot indices are counted in line spacings from the run's bottom edge: ih from the
		// fragment bottom, il from its top; a fragment below the run gives negative values.
		int ih = (int) Math.floor((getBottom() - f.getBottom()) / currentLineHeight);
		int il = (int) Math.floor((getBottom() - f.getTop()) / currentLineHeight);

		assert ih <= il;
		if (il - ih > 1)
			ih = il - 1; // keep the two candidate indices adjacent

		if (il == ih)
			return il;
		// Example: bottom 200, spacing 12, fragment 184–194 gives ih 0 and il 1; insUpper is 188,
		// chanceUpper 0.33 and insLower 0.5, so 0 is returned.
		double insUpper = getBottom() - il * currentLineHeight;
		double chanceUpper = (insUpper - f.getTop()) / currentLineHeight;
		if (chanceUpper > 0.75)
			return il;
		double insLower = (f.getBottom() - insUpper) / currentLineHeight;
		if (insLower > chanceUpper)
			return ih;
		return il;
	}

	private double verticalGapScore(TextBlock2 other) {
		double gap = other.getTop() - getBottom();
		// If the fragment overlaps the run vertically in both directions, the gap stays negative
		// and scores 1.
		if (gap < 0) // current line bottom under other line top
			gap = getTop() - other.getBottom();
		if (gap < 0)
			return 1;
		double expGap = getAverageGap(); // expected gap
		// The expected gap only applies once the run has more than one fragment.
		return spacingScore(getAverageWidth(), gap, expGap, chunks.size() > 1);
	}

	private double getAverageGap() {
		// One fragment has no gaps, so the average is 0.
		if (chunks.size() > 1)
			return totalGap / (chunks.size() - 1);
		else
			return 0;
	}

	public double getLineSpacing() {
		return getAverageWidth() + getAverageGap();
	}

	/**
	 * @param width
	 * @param gap
	 * @param expGap
	 * @param appending
	 * @return [0, 1]
	 */
	private double spacingScore(double width, double gap, double expGap, boolean appending) {
		if (appending) {
			// Example: width 10, gap 4, expected 2 gives 0.8.
			double s = 1.0 - Math.abs(gap - expGap) / width;
			return s < 0 ? 0 : s;
		}

		// Without an expected gap the score loses 0.1 per line height of gap, reaching 0 at ten.
		double s = 1 + gap / width / -10.0;
		return s < 0 ? 0 : s;
	}

	/**
	 * Measures how much fragmentHeight is proportional to average line height.
	 * 
	 * @param fragHeight
	 * @return
	 */
	private double sizeSimilarity(double fragHeight) {
		// One minus twice the relative difference, clamped: average 10 and fragment 12 give 0.6.
		double faValue = -2 * (Math.abs(getAverageWidth() - fragHeight) / getAverageWidth()) + 1;
		if (faValue < 0)
			return 0;
		if (faValue > 1)
			return 1;
		return faValue;
	}

	@Override
	public double getLeft() {
		return box.getMinX();
	}

	@Override
	public double getRight() {
		return box.getMaxX();
	}

	@Override
	public double getTop() {
		// Top is the smaller y, so y grows downward in these boxes.
		return box.getMinY();
	}

	@Override
	public double getBottom() {
		return box.getMaxY();
	}

	@Override
	/**
	 * 
	 * @return The average space between words.
	 */
	public double getAverageSpacing() {
		return totalSpacing / chunks.size();
	}

	protected double getAverageWidth() {
		return totalWidth / chunks.size();
	}

	@Override
	public double getGapTolerance() {
		return getLineSpacing() * 0.2;
	}

	@Override
	/**
	 * Joins given Block as bottom neighbour. 
	 * 
	 * @return block
	 */
	public Block joinWith(Block b) {
		// Dispatches to the other block, which receives this run as a line.
		return b.joinLine(this);
	}

	@Override
	public Block joinFrom(Block a) {
		return a.mergeLine(this);
	}

	private boolean tryJoinAt(TextBlock2 f, int position, Rectangle2D preferredBounds) {
		// The lower item is passed first, matching verticalScore's top-minus-bottom order; only
		// the first fragment is compared.
		if (getBottom() >= f.getBottom()) {
			if (fragmentsMatch(chunks.get(0), f, preferredBounds)) {
				return insertFragment(f, position);
			}
		}
		else {
			if (fragmentsMatch(f, chunks.get(0), preferredBounds)) {
				return insertFragment(f, position);
			}
		}
		return false;
	}

	private boolean joinFragment(TextBlock2 fragment, int i) {
		// Only bounds and box are extended here; the running totals keep the replaced fragment's
		// values.
		TextBlock2 merged = (TextBlock2) chunks.get(i).joinWithBlock(fragment, getBox());
		if (merged != null) {
			chunks.set(i, merged);
			bounds.add(merged.getBounds());
			box.add(merged.getBox());
			return true;
		}
		return false;
	}

	public boolean addWord(TextBlock2 f, Rectangle2D preferredBounds) {
		int i = insertionIndex(f);
		// With one fragment, the index is clamped to -1, 0 or 1: prepend, merge into the line, or
		// append.
		if (chunks.size() < 2) {
			// a single line only accepts the neighbouring positions
			if (i < -1) {
				i = -1;
			}
			else if (i > 1) {
				i = 1;
			}
			return tryJoinAt(f, i, preferredBounds);
		}

		// With several fragments, an inner slot merges into an existing line, an adjacent outer
		// slot is scored for prepend or append, and anything farther is rejected.
		if (i >= 0 && i < chunks.size()) {
			return joinFragment(f, i);
		}
		if (i == -1 || i == chunks.size()) {
			return tryAppendFragment(f, i);
		}
		return false;
	}

	/**
	 * Prepends or appends the fragment if it scores well enough against this run.
	 * 
	 * @param fragment
	 * @param index
	 * @return
	 */
	private boolean tryAppendFragment(TextBlock2 fragment, int index) {
		final double localConfidence = 0.9;
		double samefontScore = sizeSimilarity(fragment.getLineHeight());
		double overlayScore = overlapScore(fragment);
		double spacingScore = verticalGapScore(fragment);
		double acceptable = samefontScore / 3.0 + overlayScore / 3.0 + spacingScore / 3.0;
		// overlapScore is 0 or 1, and with 0 the average cannot exceed 2/3, so horizontal overlap
		// is mandatory.
		if (acceptable >= localConfidence && insertFragment(fragment, index))
			return true;
		return false;
	}

	private boolean insertFragment(TextBlock2 fragment, int index) {
		if (index == -1) {
			// Invalid fragments are refused at either end before any state changes.
			if (!fragment.isValid())
				return false;
			chunks.add(0, fragment);
			totalWidth += fragment.getLineHeight();
			totalGap += fragment.getTop() - getBottom();
			totalSpacing += fragment.getAverageSpacing();
			totalSize += fragment.getAvgCharWidth();
			bounds.add(fragment.getBounds());
			box.add(fragment.getBox());
			return true;
		}
		if (index == chunks.size()) {
			if (!fragment.isValid())
				return false;
			chunks.add(fragment);
			totalWidth += fragment.getLineHeight();
			totalGap += getTop() - fragment.getBottom();
			totalSpacing += fragment.getAverageSpacing();
			totalSize += fragment.getAvgCharWidth();
			bounds.add(fragment.getBounds());
			box.add(fragment.getBox());
			return true;
		}
		// Inner indices delegate to the existing fragment's mergeOrdered.
		return chunks.get(index).mergeOrdered(fragment);
	}

	/**
	 * The layout box of the run: the union of its fragments' boxes.
	 */
	@Override
	public Rectangle2D getBox() {
		return box;
	}

	/**
	 * The sum of the fragments' line heights; divided by the fragment count it is the run's
	 * average line height.
	 */
	@Override
	public double getSize() {
		return totalWidth;
	}

	@Override
	public List<TextBlock2> getLines() {
		// Returns the internal list itself, so caller changes affect this run.
		return chunks;
	}

	@Override
	public Rectangle2D getBounds() {
		return bounds;
	}

	@Override
	public Block joinLine(TextRun line) {
		Block newColumn = mergeRun(line, null);
		if (newColumn == null) {
			// The fallback places the argument line first regardless of position.
			return TextBlock.fromRuns(line, this);
		} else
			return newColumn;
	}

	private int insertionOf(TextRun upper, TextRun lower) {
		return upper.insertionIndex(lower.chunks.get(0));
	}

	public TextRun mergeRun(TextRun c2, Rectangle2D preferredBounds) {

		TextRun upperRun;
		TextRun lowerRun;

		// The run with the larger bottom becomes upperRun.
		if (getBottom() < c2.getBottom()) { // ordered by the bottom edge
			upperRun = c2;
			lowerRun = this;
		}
		else {
			upperRun = this;
			lowerRun = c2;
		}

		int position = insertionOf(upperRun, lowerRun);
		// The lower run's first fragment must fall within or directly after the upper run's lines.
		if (position < 0 || position > upperRun.chunks.size())
			return null;
		double fraction;
		if (c2.getBox().intersects(getBox()))
			fraction = 1.0;
		else
			fraction = upperRun.overlapRatio(lowerRun, preferredBounds);

		// Line spacings must be similar: 12 and 15 give 0.8 and pass, 12 and 18 give 0.67 and
		// fail.
		if (upperRun.gapCount(lowerRun) <= 0.75)
			return null;

		{
			double avgChar = Math.min(upperRun.chunks.get(0).getAvgCharWidth(), lowerRun.chunks.get(0).getAvgCharWidth());

			avgChar *= 2;

			// Positive when the runs are horizontally apart; with char widths 4 and 5 the limit is
			// 8, so a 20-unit space with fraction below 0.9 rejects the merge.
			double space = Math.max(upperRun.getLeft(), lowerRun.getLeft())
						- Math.min(lowerRun.getRight(), upperRun.getRight());

			if (space > avgChar && fraction < 0.9) {
				return null;
			}
		}

		Iterator<TextBlock2> upperFragments = upperRun.chunks.iterator();
		Iterator<TextBlock2> lowerFragments = lowerRun.chunks.iterator();
		int cursor = 0;

		List<TextBlock2> newPartition = new ArrayList<TextBlock2>();
		while (upperFragments.hasNext() && cursor < position) {
			newPartition.add(upperFragments.next());
			cursor++;
		}
		// Paired fragments from the slot onward are merged one by one; any failed merge abandons
		// the whole result, and neither run has been modified.
		while (upperFragments.hasNext() && lowerFragments.hasNext() && cursor == position) {
			TextBlock2 inUpper = upperFragments.next();
			TextBlock2 inLower = lowerFragments.next();
			cursor++;
			position++;

			// After the swap, inUpper holds the fragment with the smaller left edge.
			if (inUpper.getLeft() >= inLower.getLeft()) {
				TextBlock2 f = inUpper;
				inUpper = inLower;
				inLower = f;
			}

			TextBlock2 mf = inLower.tryMerge(inUpper, upperRun.getBox().createUnion(lowerRun.getBox()));

			if (mf == null) {
				return null;
			}

			newPartition.add(mf);
		}
		// After the pairing loop one iterator is exhausted, so at most one of these tails adds
		// anything.
		while (upperFragments.hasNext()) {
			newPartition.add(upperFragments.next());
		}
		while (lowerFragments.hasNext()) {
			newPartition.add(lowerFragments.next());
		}

		// The private list constructor recomputes all totals from the new order.
		return new TextRun(newPartition);
	}

	private double gapCount(TextRun lowerRun) {
		double upr = getLineSpacing();
		double lwr = lowerRun.getLineSpacing();
		// Ratio of the two line spacings, always at most 1.
		return Math.min(upr, lwr) / Math.max(upr, lwr);
	}

	double overlapRatio(TextRun b2, Rectangle2D preferredBounds) {
		if (preferredBounds != null) {
			// With preferred bounds, the intersection width over the narrower of the run box and
			// those bounds.
			return b2.getBox().createIntersection(preferredBounds).getWidth()
						/ Math.min(b2.getBox().getWidth(), preferredBounds.getWidth());
		}

		double left1 = getLeft();
		double left2 = b2.getLeft();
		double right1 = getRight();
		double right2 = b2.getRight();
		double width1 = right1 - left1;
		double width2 = right2 - left2;
		double center1 = width1 / 2 + left1;
		double center2 = width2 / 2 + left2;

		// One minus the best of left, centre or right misalignment over the narrower width, scaled
		// by the width ratio: widths 100 and 80, left-aligned, give 0.8.
		double value = 1 - Math.min(Math.abs(left2 - left1), Math.min(Math.abs(center2 - center1), Math.abs(right1 - right2)))
					/ Math.min(width1, width2);
		double negplus = Math.min(width1, width2) / Math.max(width1, width2);

		if ((value *= negplus) < 0)
			return 0;
		else {
			return value;
		}
	}

	@Override
	public Block mergeLine(TextRun line) {
		Block b;
		if ((b = mergeRun(line, null)) == null) {
			TextRun upper;
			TextRun lower;

			// Unlike joinLine, the fallback orders the runs by their bottom edges.
			if (getBottom() < line.getBottom()) {
				upper = line;
				lower = this;
			}
			else {
				upper = this;
				lower = line;
			}
			return TextBlock.fromRuns(upper, lower);
		}
		return b;
	}

	/**
	 * Builds a run from two fragments if they match and the second one can be joined to the first.
	 * 
	 * @param firstFragment
	 * @param secondFragment
	 * @return the new run, or null if the fragments do not fit together
	 */
	public static Block fromFragments(TextBlock2 firstFragment, TextBlock2 secondFragment) {
		if (firstFragment.isValid() && secondFragment.isValid()) {
			if (!fragmentsMatch(firstFragment, secondFragment, null))
				return null;
			TextRun run = new TextRun(firstFragment);
			// The new run holds only the first fragment, so addWord clamps the slot to the
			// neighbouring positions.
			if (run.addWord(secondFragment, null))
				return run;
		}
		return null;
	}

	public TextBlock toColumn() {
		return new TextBlock(this);
	}

	@Override
	public Block mergeWith(TextBlock column) {
		// Returns the column itself when it accepts this run, null otherwise.
		if (column.acceptsLine(this))
			return column;
		return null;
	}

	@Override
	public Block tryJoin(TextBlock column) {
		if (column.acceptsLine(this))
			return column;
		return null;
	}

	@Override
	public Block mergeWord(TextBlock2 fragment) {
		// Mutates this run; null means the fragment was not added.
		if (addWord(fragment, null))
			return this;
		return null;
	}

	@Override
	public Block joinWord(TextBlock2 fragment) {
		if (addWord(fragment, null))
			return this;
		return null;
	}

	@Override
	public Block mergeWithBlock(Block block, Rectangle2D clip) {
		// Only another TextRun can merge; the rectangle becomes mergeRun's preferred bounds.
		if (block instanceof TextRun)
			return mergeRun((TextRun) block, clip);
		return null;
	}

	@Override
	public Block joinWithBlock(Block block, Rectangle2D box2) {
		if (block instanceof TextRun)
			return mergeRun((TextRun) block, box2);
		return null;
	}

	@Override
	public int compareBottom(Block c2) {
		double delta = getTop() - c2.getBottom();
		if (delta <= 0)
			return 0;
		// Counts whole line spacings between this top and the other bottom: spacing 12 and
		// distance 30 give 2.
		return (int) (delta / getLineSpacing());
	}

	@Override
	public int compareTop(Block c2) {
		double delta = c2.getTop() - getBottom();
		if (delta <= 0)
			return 0;
		return (int) (delta / getLineSpacing());
	}

	/**
	 * Tests the point against the box or the bounds, widened by the given distance.
	 */
	@Override
	public boolean isNear(Point2D p, double distance, boolean box) {
		Rectangle2D both;
		if (box)
			both = getBox();
		else
			both = getBounds();
		double x = p.getX();
		double y = p.getY();
		// Edges are inclusive, so a point exactly distance away counts as near.
		return !(x < both.getMinX() - distance || x > both.getMaxX() + distance || y < both.getMinY() - distance
					|| y > both.getMaxY() + distance);
	}

	@Override
	public void accept(ContentVisitor v) {
		v.visit(this);
	}

	@Override
	public void process(ContentElement.RtfVisitor w, ContentElement.Position2 from, ContentElement.Position2 to)
				throws Element2.ExtractionException {
		// Wraps the output in an RTF paragraph group: \pard resets paragraph formatting, and \par
		// and \line close it.
		w.writer.body.append("{\\pard");
		super.process(w, from, to);
		w.writer.body.append("\\par\\line}");
	}

}
