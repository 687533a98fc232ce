package com.solvalio.pdf.textflow;

import com.solvalio.pdf.io.Messages;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextBlock2 extends Element2 implements Block {
	protected List<TextRunNode> lines = new ArrayList<TextRunNode>();
	protected Rectangle2D bounds;
	protected Rectangle2D layoutBounds;
	protected double avgCharWidth = 0;
	protected int charCount = 0;
	protected double rotation = 0;
	private static final String TRIM_REGEX = "^\\s*([^\\s](.*[^\\s])?)\\s*$";
	private static final Pattern trimPattern = Pattern.compile("^\\s*([^\\s](.*[^\\s])?)\\s*$");
	private Position2[] cachedRange = null;
	private boolean rangeResolved = false;
	private int rangeStart = 0;
	private static final String SEPARATOR_CHARS = "\\u0009\\u000A\\u000B\\u000C\\u000D\\u001C\\u001D\\u001E\\u001F";
	private static final Pattern wordPattern = Pattern.compile("\\b[^\\p{Punct}\\p{Zs}\\p{Zl}\\p{Zp}\\u0009\\u000A\\u000B\\u000C\\u000D\\u001C\\u001D\\u001E\\u001F]+\\b");

	@Override
	public String toString() {
		return "<<<T>>>" + super.toString() + "<<</T>>>\n";
	}

	public TextBlock2(TextRunNode runNode) {
		lines.add(runNode);
		bounds = runNode.getBounds();
		layoutBounds = runNode.getTextBounds();
		rotation = runNode.getAngle();
		recomputeStats();
	}

	private TextBlock2() {
	}

	public TextBlock2 copy() {
		TextBlock2 bb2 = new TextBlock2();
		bb2.lines.addAll(lines);
		bb2.bounds = (Rectangle2D)bounds.clone();
		bb2.layoutBounds = (Rectangle2D)layoutBounds.clone();
		bb2.avgCharWidth = avgCharWidth;
		bb2.charCount = charCount;
		bb2.rotation = rotation;
		return bb2;
	}

	private void recomputeStats() {
		Iterator<TextRunNode> iter = lines.iterator();
		charCount = 0;
		double charSpace = 0;
		double ang = 0;
		while (iter.hasNext()) {
			TextRunNode line = iter.next();
			int chars = line.getCharCount();
			charCount += chars;
			charSpace += chars * line.getLocalScale();
			ang += line.getAngle();
		}
		rotation = ang / lines.size();
		avgCharWidth = charSpace / charCount;
	}

	public Rectangle2D getUnionBounds() {
		return bounds;
	}

	public double getAvgCharWidth() {
		return avgCharWidth;
	}

	private boolean canMerge(TextBlock2 b2, Rectangle2D wb) {
		if (!(b2 instanceof TextBlock2))
			return false;

		double separation = gapScore(b2, Math.min(getAvgCharWidth(), b2.getAvgCharWidth()), wb);
		double overlap = overlapRatio(this, b2);
		double similarity = sizeSimilarity(this, b2);

		if ((separation >= 1.0) && (similarity >= .9) && (overlap >= 0.5))
			return true;
		if (((separation + overlap + similarity) / 3.0) >= 0.9)
			return true;
		return false;
	}

	private double sizeSimilarity(TextBlock2 b1, TextBlock2 b2) {
		double t1 = b1.getTop();
		double b1b = b1.getBottom();
		double t2 = b2.getTop();
		double b2b = b2.getBottom();

		double h1 = b1b - t1;
		double h2 = b2b - t2;

		double ratio = Math.min(h1, h2) / Math.max(h1, h2);
		if (ratio > .5)
			return 1;
		if (ratio > .3)
			return 0.9;
		return 0.9 * (ratio / .3);
	}

	private double overlapRatio(TextBlock2 b1, TextBlock2 b2) {
		double t1 = b1.getTop();
		double b1b = b1.getBottom();
		double t2 = b2.getTop();
		double b2b = b2.getBottom();

		double lap = Math.max(t1, t2);
		lap = Math.min(b1b, b2b) - lap;
		double minh = Math.min(b1b - t1, b2b - t2);
		return lap / minh;
	}

	private double gapScore(TextBlock2 b2, double wordWidth, Rectangle2D wb) {
		if (wb != null) {
			double right = Math.min(b2.getRight(), getRight());
			double left = Math.max(b2.getLeft(), getLeft());
			if ((right - wb.getMinX()) > wordWidth && (wb.getMaxX() - left) > wordWidth && wordWidth > 0)
				return 1;
		}

		Iterator<TextRunNode> iter1 = lines.iterator();
		Iterator<TextRunNode> iter2 = b2.lines.iterator();

		TextRunNode runNode1 = iter1.next();
		TextRunNode runNode2 = iter2.next();
		int tests = 0;
		double score = 0;

		while (runNode1 != null && runNode2 != null) {
			if (runNode1.getTextBounds().getMinX() < runNode2.getTextBounds().getMinX()) {
				if (iter1.hasNext()) {
					TextRunNode nruns1 = iter1.next();
					if (nruns1.getTextBounds().getMinX() > runNode2.getTextBounds().getMinX()) {
						double space = runNode2.getTextBounds().getMinX() - runNode1.getTextBounds().getMaxX();
						score += gapRatioScore(space, wordWidth);
						tests++;
					}
					runNode1 = nruns1;
				} else {
					double space = runNode2.getTextBounds().getMinX() - runNode1.getTextBounds().getMaxX();
					score += gapRatioScore(space, wordWidth);
					tests++;
					runNode1 = null;
				}
			} else {
				if (iter2.hasNext()) {
					TextRunNode nruns2 = iter2.next();
					if (nruns2.getTextBounds().getMinX() > runNode1.getTextBounds().getMinX()) {
						double space = runNode1.getTextBounds().getMinX() - runNode2.getTextBounds().getMaxX();
						score += gapRatioScore(space, wordWidth);
						tests++;
					}

					runNode2 = nruns2;
				} else {
					double space = runNode1.getTextBounds().getMinX() - runNode2.getTextBounds().getMaxX();
					score += gapRatioScore(space, wordWidth);
					tests++;
					runNode2 = null;
				}
			}
		}

		assert tests > 0;

		return score / tests;
	}

	private double gapRatioScore(double space, double wordWidth) {
		double ratio = space / wordWidth;
		if (ratio > -.25 && ratio < 1.5)
			return 1;
		if (ratio > -.5 && ratio < 3)
			return 0.9;
		if (ratio > -2 && ratio < 5)
			return 0.5;
		return 0;
	}

	private List<TextRunNode> getLineList() {
		return lines;
	}

	public int getCharCount() {
		return charCount;
	}

	public double getLineHeight() {
		return layoutBounds.getHeight();
	}

	@Override
	public List<TextRunNode> getLines() {
		return lines;
	}

	@Override
	public Rectangle2D getBounds() {
		return bounds;
	}

	public double getRotation() {
		return rotation;
	}

	@Override
	public void appendSeparator(StringBuffer sb, ContentElement last, boolean bWriteReadingOrder) {
		if (last instanceof TextBlock2) {
			if (!bWriteReadingOrder)
				sb.append(" ");
			else {
				String s1 = sb.toString();
				String s2 = last.toString();
				if (!s1.matches(".*\\s$") && !s2.matches("^\\s.*"))
					sb.append(" ");
			}
		} else {
			if (last != null) {
				sb.append(LINE_SEPARATOR);
			}
		}
		return;
	}

	@Override
	public void appendTo(StringBuffer sb, ContentElement next, FontDescriptor fontref) {
		if (next instanceof TextBlock2)
			sb.append(fontref.getSize());
		else if (next != null)
			sb.append(fontref.getEncoding());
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
		return avgCharWidth;
	}

	@Override
	public Block joinWith(Block next) {
		return next.joinWord(this);
	}

	@Override
	public Block joinFrom(Block prev) {
		return prev.mergeWord(this);
	}

	@Override
	public double getTop() {
		return layoutBounds.getMinY();
	}

	@Override
	public double getBottom() {
		return layoutBounds.getMaxY();
	}

	@Override
	public double getGapTolerance() {
		return layoutBounds.getHeight() * .1;
	}

	@Override
	public Block joinWord(TextBlock2 tb1) {
		return TextRun.fromFragments(tb1, this);
	}

	@Override
	public Block mergeWord(TextBlock2 tb1) {
		return tb1.mergeCandidate(this, null);
	}

	public TextBlock2 tryMerge(TextBlock2 tb1, Rectangle2D wb) {
		if (tb1.getLeft() <= getLeft())
			return tb1.mergeCandidate(this, wb);
		return mergeCandidate(tb1, wb);
	}

	private TextBlock2 mergeCandidate(TextBlock2 tb1, Rectangle2D wordBox) {
		if (canMerge(tb1, wordBox)) {
			TextBlock2 clone = copy();
			clone.mergeHorizontal(tb1);
			return clone;
		}

		if (sameLayout(this, tb1)) {
			TextBlock2 clone = copy();
			clone.mergeOrdered(tb1);
			return clone;
		}
		return null;
	}

	@Override
	public Block mergeWith(TextBlock column) {
		if (column.addWord(this)) {
			return column;
		}
		return null;
	}

	public TextRun toTextRun() {
		return new TextRun(this);
	}

	@Override
	public Block tryJoin(TextBlock column) {
		if (column.addWord(this)) {
			return column;
		}
		return null;
	}

	private static int compareRuns(TextRunNode run1, TextRunNode run2) {
		String text1 = run1.getText().trim();
		String text2 = run2.getText().trim();

		int i1 = run1.getText().indexOf(text1);
		int i2 = run2.getText().indexOf(text2);

		int match = -1;
		int i3 = i1 + text1.length();
		int i4 = i2 + text2.length();

		int idx = text1.indexOf(text2);
		if (idx != -1) {
			match = 0;
			i1 += idx;
			i3 = i1 + text2.length();
		} else {
			idx = text2.indexOf(text1);
			if (idx != -1) {
				match = 1;
				i2 += idx;
				i4 = i2 + text1.length();
			}
		}

		if (match != -1) {
			Shape shape1 = run1.getCharShape(run1.getCharLeft(i1), run1.getCharLeft(i3));
			Rectangle2D b1 = shape1.getBounds2D();
			Shape shape2 = run2.getCharShape(run2.getCharLeft(i2), run2.getCharLeft(i4));
			Rectangle2D b2 = shape2.getBounds2D();

			Rectangle2D inter = b1.createIntersection(b2);
			Rectangle2D union = b1.createUnion(b2);

			double ai = inter.getWidth() * inter.getHeight();
			double au = union.getWidth() * union.getHeight();

			if (au <= 0)
				return -1;
			if (ai / au >= .7)
				return match;
		}

		return -1;
	}

	private boolean sameLayout(TextBlock2 a, TextBlock2 b) {
		if ((overlapRatio(a, b) / 2. + sizeSimilarity(a, b) / 2.) < .9)
			return false;

		List<TextRunNode> list1 = a.getLineList();
		List<TextRunNode> list2 = b.getLineList();

		if (list1.size() != list2.size())
			return false;

		Iterator<TextRunNode> iter1 = list1.iterator();
		Iterator<TextRunNode> iter2 = list2.iterator();
		while (iter1.hasNext()) {
			TextRunNode run1 = iter1.next();
			TextRunNode run2 = iter2.next();

			int r = compareRuns(run1, run2);
			if (r == -1)
				return false;
		}

		return true;
	}

	public boolean mergeHorizontal(TextBlock2 b) {
		List<TextRunNode> newLines = new ArrayList<TextRunNode>();

		ListIterator<TextRunNode> iter1 = lines.listIterator();
		ListIterator<TextRunNode> iter2 = b.getLineList().listIterator();

		while (iter1.hasNext() && iter2.hasNext()) {
			TextRunNode run1 = iter1.next();
			TextRunNode run2 = iter2.next();
			if (run1.getTextBounds().getMinX() < run2.getTextBounds().getMinX()) {
				newLines.add(run1);
				iter2.previous();
			} else {
				newLines.add(run2);
				iter1.previous();
			}
		}

		while (iter1.hasNext()) {
			TextRunNode run1 = iter1.next();
			newLines.add(run1);
		}

		while (iter2.hasNext()) {
			TextRunNode run2 = iter2.next();
			newLines.add(run2);
		}

		lines = newLines;
		bounds = bounds.createUnion(b.getUnionBounds());
		layoutBounds = layoutBounds.createUnion(b.getBox());
		recomputeStats();
		return true;
	}

	public boolean mergeOrdered(TextBlock2 tr) {
		List<TextRunNode> newLines = new ArrayList<TextRunNode>();

		ListIterator<TextRunNode> iter1 = lines.listIterator();
		ListIterator<TextRunNode> iter2 = tr.getLineList().listIterator();

		while (iter1.hasNext() && iter2.hasNext()) {
			TextRunNode run1 = iter1.next();
			TextRunNode run2 = iter2.next();
			int r = compareRuns(run1, run2);

			if (r == 0) {
				newLines.add(run1);
				continue;
			}
			if (r == 1) {
				newLines.add(run2);
				continue;
			}

			if (run1.getTextBounds().getMinX() < run2.getTextBounds().getMinX()) {
				newLines.add(run1);
				iter2.previous();
			} else {
				newLines.add(run2);
				iter1.previous();
			}
		}

		while (iter1.hasNext()) {
			TextRunNode run1 = iter1.next();
			newLines.add(run1);
		}

		while (iter2.hasNext()) {
			TextRunNode run2 = iter2.next();
			newLines.add(run2);
		}

		lines = newLines;
		bounds = bounds.createUnion(tr.getUnionBounds());
		layoutBounds = layoutBounds.createUnion(tr.getBox());
		recomputeStats();
		return true;
	}

	@Override
	public Block joinLine(TextRun range) {
		if (range.addWord(this, null)) {
			return range;
		}
		return null;
	}

	@Override
	public Block mergeLine(TextRun range) {
		if (range.addWord(this, null)) {
			return range;
		}
		return null;
	}

	public TextBlock toBlockRange() {
		return toTextRun().toColumn();
	}

	@Override
	public Block mergeWithBlock(Block lastBlock, Rectangle2D wordBox) {
		if (!(lastBlock instanceof TextBlock2))
			return null;
		return tryMerge((TextBlock2)lastBlock, wordBox);

	}

	@Override
	public Block joinWithBlock(Block firstBlock, Rectangle2D wordBox) {
		if (!(firstBlock instanceof TextBlock2))
			return null;
		return tryMerge((TextBlock2)firstBlock, wordBox);
	}

	@Override
	public void process(PathCollector collector, Position2 start, Position2 end) throws ExtractionException {
		appendOutline(collector.path, start, end);
	}

	private Position2[] clampRange(Position2 start, Position2 end) throws ExtractionException {
		Position2[] defaults = ensureRange();
		if (defaults == null) {
			return null;
		}
		Position2 lo = start != null ? pickEnd(start, defaults[0]) : defaults[0];
		Position2 hi = end != null ? pickStart(end, defaults[1]) : defaults[1];
		if (lo != null && hi != null && !lo.isBefore(hi)) {
			return null;
		}
		return new Position2[] { lo, hi };
	}

	@Override
	public void process(Collector collector, Position2 start, Position2 end) throws ExtractionException {
		Position2[] clamped = clampRange(start, end);
		if (clamped == null) {
			return;
		}
		super.process(collector, clamped[0], clamped[1]);
	}

	@Override
	public void appendText(StringBuffer sb) {
		try {
			TextCollector collector = new TextCollector();
			Position2[] clamped = ensureRange();
			super.process(collector, clamped[0], clamped[1]);
			sb.append(collector.buffer);
		} catch (ExtractionException err) {
			super.appendText(sb);
		}
	}

	@Override
	public void appendPlain(StringBuffer sb) {
		try {
			TextCollector collector = new TextCollector();
			Position2[] clamped = ensureRange();
			super.process(collector, clamped[0], clamped[1]);
			String text = collector.buffer.toString().replaceAll("-$", "\u00AD");
			sb.append(text);
		} catch (ExtractionException err) {
			super.appendText(sb);
		}
	}

	@Override
	public void process(TextCollector collector, Position2 start, Position2 end) throws ExtractionException {
		Position2[] clamped = clampRange(start, end);
		if (clamped == null) {
			return;
		}
		super.process(collector, clamped[0], clamped[1]);
	}

	private void appendOutline(GeneralPath p, Position2 start, Position2 end) throws ExtractionException {
		GeneralPath tmp = new GeneralPath();
		Collector collector = new Collector();

		Position2[] clamped = clampRange(start, end);
		if (clamped == null) {
			return;
		}
		process(collector, clamped[0], clamped[1]);

		ListIterator<Point2D.Double[]> iter = ((Vector<Point2D.Double[]>) (Vector) collector.pieces).listIterator();
		if (!iter.hasNext())
			return;

		Point2D.Double[] box = iter.next();
		tmp.moveTo((float)box[0].x, (float)box[0].y);
		tmp.lineTo((float)box[1].x, (float)box[1].y);
		while (iter.hasNext()) {
			box = iter.next();
			tmp.lineTo((float)box[0].x, (float)box[0].y);
			tmp.lineTo((float)box[1].x, (float)box[1].y);
		}
		tmp.lineTo((float)box[3].x, (float)box[3].y);
		tmp.lineTo((float)box[2].x, (float)box[2].y);
		while (iter.hasPrevious()) {
			box = iter.previous();
			tmp.lineTo((float)box[3].x, (float)box[3].y);
			tmp.lineTo((float)box[2].x, (float)box[2].y);
		}
		tmp.closePath();

		p.append(tmp, false);
	}

	private static Position2 pickStart(Position2 a, Position2 b) {
		if (b != null && (a == null || !a.isBefore(b))) {
			return b;
		}
		return a;
	}

	private static Position2 pickEnd(Position2 a, Position2 b) {
		if (a != null && (b == null || !b.isBefore(a))) {
			return b;
		}
		return a;
	}

	private Point2D.Double[] corners(Position2 start, Position2 end) throws ExtractionException {
		Collector c = new Collector();
		process(c, start, end);

		Vector<Point2D.Double[]> pieces = (Vector<Point2D.Double[]>) (Vector) c.pieces;
		if (pieces.isEmpty())
			return null;

		Point2D.Double[] a = pieces.get(0);
		Point2D.Double[] b = pieces.get(pieces.size() - 1);
		return new Point2D.Double[] { a[0], b[1], a[2], b[3] };
	}

	@Override
	public double getSize() {
		return getBox().getHeight();
	}

	@Override
	public double getWeight() {
		return getBox().getWidth();
	}

	@Override
	public Rectangle2D getBox() {
		return layoutBounds;
	}

	@Override
	public int compareBottom(Block b2) {
		double gap = getTop() - b2.getBottom();
		if (gap <= 0)
			return 0;

		return (int)(gap / getLineHeight());
	}

	@Override
	public int compareTop(Block b2) {
		double gap = b2.getTop() - getBottom();
		if (gap <= 0)
			return 0;

		return (int)(gap / getLineHeight());
	}

	@Override
	protected boolean isText() {
		return true;
	}

	@Override
	protected void collectGlyphs(List<GlyphRun> out) throws ExtractionException {
		StringBuffer text = new StringBuffer();
		appendText(text);

		GeneralPath p = new GeneralPath();
		appendOutline(p, null, null);

		Point2D.Double[] corners = new Point2D.Double[4];
		corners[0] = new Point2D.Double(layoutBounds.getMinX(), layoutBounds.getMaxY());
		corners[1] = new Point2D.Double(layoutBounds.getMaxX(), layoutBounds.getMaxY());
		corners[2] = new Point2D.Double(layoutBounds.getMinX(), layoutBounds.getMinY());
		corners[3] = new Point2D.Double(layoutBounds.getMaxX(), layoutBounds.getMinY());

		AffineTransform aft = AffineTransform.getRotateInstance(rotation);
		for (int q = 0; q < corners.length; ++q) {
			aft.transform(corners[q], corners[q]);
		}

		double angle = Math.atan2(corners[3].getY() - corners[2].getY(), corners[3].getX() - corners[2].getX());

		out.add(new GlyphRun(text.toString(), p, corners, angle));
	}

	@Override
	protected void findMatches(List<TextFragment> out, Pattern pattern, int pagenum) throws ExtractionException {
		TextCollector collector = new TextCollector();
		process(collector, null, null);
		StringBuffer text = collector.buffer;

		String s = text.toString();
		Matcher m = pattern.matcher(text);
		while (m.find()) {
			int s0 = m.start();
			int s1 = m.end();

			String before = "(" + Messages.Localizer.getString("Page").charAt(0) + pagenum + ") ";
			before += contextBefore(s, s0);

			String after = contextAfter(s, s1);
			GlyphRun textRun = createHit(m.group(), toTextOffset(s0 + rangeStart), toTextOffset(s1 + rangeStart - 1) + 1);
			if (textRun == null)
				continue;

			TextFragment f = new TextFragment(pagenum, before, after, textRun);
			out.add(f);
		}
	}

	@Override
	protected void findRanges(List<GlyphRun> out, Pattern pattern) throws ExtractionException {
		TextCollector collector = new TextCollector();
		process(collector, null, null);
		StringBuffer text = collector.buffer;

		Matcher m = pattern.matcher(text);
		while (m.find()) {
			int s0 = m.start();
			int s1 = m.end();

			int idx0 = toTextOffset(s0 + rangeStart);
			int idx1 = toTextOffset(s1 + rangeStart - 1) + 1;

			GlyphRun hit = createHit(m.group(), idx0, idx1);
			if (hit != null) {
				out.add(hit);
			}
		}
	}

	// Computes the trimmed text range once and returns a copy of it
	private Position2[] ensureRange() throws ExtractionException {
		if (!rangeResolved) {
			TextCollector collector = new TextCollector();
			super.process(collector, null, null);
			StringBuffer text = collector.buffer;

			Matcher m = trimPattern.matcher(text);
			if (m.find()) {
				int start = m.start(1);
				int end = m.end(1);
				if (start < end) {
					rangeStart = start;
					int idx0 = toTextOffset(start);
					int idx1 = toTextOffset(end - 1) + 1;
					cachedRange = new Position2[] { cursorAt(idx0), cursorAt(idx1) };
				}
			}
			if (cachedRange == null) {
				cachedRange = new Position2[2];
			}
			rangeResolved = true;
		}
		return new Position2[] { cachedRange[0], cachedRange[1] };
	}

	@Override
	public Position2[] charRange(Position2 start) throws ExtractionException {
		TextCollector collector = new TextCollector();
		process(collector, null, null);
		StringBuffer text = collector.buffer;

		int charIdx = offsetOf(start);
		charIdx = toLineOffset(charIdx);

		Matcher m = wordPattern.matcher(text);
		while (m.find()) {
			int s0 = m.start() + rangeStart;
			int s1 = m.end() + rangeStart;

			if (s0 <= charIdx && s1 > charIdx) {
				int idx0 = toTextOffset(s0);
				int idx1 = toTextOffset(s1 - 1) + 1;

				return new Position2[] { cursorAt(idx0), cursorAt(idx1) };
			}
		}

		return null;
	}

	public Position2 startCursor() {
		return new IndexedPosition(0, new Position2(0));
	}

	public Position2 endCursor() {
		int idx = lines.size() - 1;
		if (idx < 0)
			return startCursor();

		TextRunNode last = lines.get(idx);
		return new IndexedPosition(idx, new Position2(last.getCharCount()));
	}

	@Override
	public Position2[] lineRange(Position2 a) {
		return new Position2[] { startCursor(), endCursor() };
	}

	private Position2 cursorAt(int idx) {
		int ctr = 0;
		for (TextRunNode run : lines) {
			int cc = run.getCharCount();
			if (idx < cc)
				return new IndexedPosition(ctr, new Position2(idx));
			++ctr;
			idx -= cc;
		}
		return null;
	}

	private int offsetOf(Position2 pt) {
		int sum = 0;

		int runIdx = pt == null ? lines.size() : pt.index;
		Position2 trueCursor = pt instanceof IndexedPosition ? ((IndexedPosition)pt).child : null;

		Iterator<TextRunNode> iter = lines.iterator();
		for (int i = 0; i < runIdx; ++i) {
			sum += iter.next().getCharCount();
		}
		if (iter.hasNext()) {
			TextRunNode run = iter.next();
			if (trueCursor != null && trueCursor.index <= run.getCharCount())
				sum += trueCursor.index;
			else
				sum += run.getCharCount();
		}

		return sum;
	}

	public GlyphRun createHit(String text, int start, int end) throws ExtractionException {
		Position2 startCursor = cursorAt(start);
		Position2 endCursor = cursorAt(end);

		GeneralPath p = new GeneralPath();
		appendOutline(p, startCursor, endCursor);

		Point2D.Double[] corners = corners(startCursor, endCursor);
		if (corners == null)
			return null;

		double angle = Math.atan2(corners[3].getY() - corners[2].getY(), corners[3].getX() - corners[2].getX());
		return new GlyphRun(text, p, corners, angle);
	}

	public int getRangeStart() {
		return rangeStart;
	}

	public int toTextOffset(int idx) {
		int offset = 0;
		TextRunNode prev = null;
		for (TextRunNode run : lines) {
			if (prev != null && prev.needsSeparator(run)) {
				--idx; // space!
			}
			prev = run;
			if (idx < 0)
				return offset;

			int tidx = run.getCharLeft(idx);
			if (tidx < run.getCharCount())
				return offset + tidx;
			offset += run.getCharCount();
			idx -= run.toText().length();
		}
		return offset;
	}

	private int toLineOffset(int idx) {
		int offset = 0;
		TextRunNode prev = null;
		for (TextRunNode run : lines) {
			if (prev != null && prev.needsSeparator(run)) {
				++offset; // space!
			}
			prev = run;

			if (idx < run.getCharCount())
				return offset + run.getCharIndex(idx);
			offset += run.getGlyphCount();
			idx -= run.getCharCount();
		}
		return offset;
	}

	private static String contextBefore(String s, int idx) {
		int lim = 10;
		if (idx - lim <= 0)
			return s.substring(0, idx);

		String before = s.substring(idx - lim, idx);
		int z = before.indexOf(" ");
		if (z >= 0)
			before = before.substring(z + 1);
		return before;
	}

	private static String contextAfter(String s, int idx) {
		int lim = 30;
		if (idx + lim >= s.length())
			return s.substring(idx, s.length());

		String after = s.substring(idx, idx + lim);
		int z = after.lastIndexOf(" ");
		if (z >= 0)
			after = after.substring(0, z);

		return after;
	}

	@Override
	public boolean isNear(Point2D pt, double slop, boolean bLayout) {
		Rectangle2D b = null;
		if (bLayout)
			b = getBox();
		else
			b = getBounds();

		double x = pt.getX();
		double y = pt.getY();

		if (x < b.getMinX() - slop)
			return false;
		if (x > b.getMaxX() + slop)
			return false;
		if (y < b.getMinY() - slop)
			return false;
		if (y > b.getMaxY() + slop)
			return false;
		return true;
	}

	@Override
	public void accept(ContentVisitor visitor) {
		visitor.visit(this);
	}

	private int prefixLength() {
		if (prefixLength == -1) {
			prefixLength = 0;
			try {
			Position2[] clamped = ensureRange();
			if (clamped != null && clamped[0] != null) {
				TextCollector collector = new TextCollector();
				super.process(collector, null, clamped[0]);
				prefixLength = collector.buffer.length();
			}
			} catch (ExtractionException err) {
			}
		}
		return prefixLength;
	}

	@Override
	public Position2 positionAt(int charIdx) {
		return cursorAt(toTextOffset(charIdx + prefixLength()));
	}

	private int prefixLength = -1;
	private int textLength = -1;

	@Override
	protected int countPositions() {
		if (textLength == -1) {
			TextCollector collector = new TextCollector();
			try {
				process(collector, null, null);
			} catch (ExtractionException err) {
				err.printStackTrace();
			}
			textLength = collector.buffer.length();
		}
		return textLength;
	}

	@Override
	public void process(RunCollector c, Position2 start, Position2 end) throws ExtractionException {
		c.runs.add(this);
	}
}
