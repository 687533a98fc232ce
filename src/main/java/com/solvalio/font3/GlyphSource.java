package com.solvalio.font3;

import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.GraphicsParams;

/**
 * Base class for glyph sources, which build the layout used to locate and
 * measure the glyphs of a text run.
 */
public abstract class GlyphSource {
	protected FontMetrics2 layoutCache;
	protected GraphicsParams fontState;
	protected Rectangle2D bounds = new Rectangle2D.Double();
	protected double cursor, extent;
	protected boolean done;

	protected abstract FontMetrics2 createLayout ();
	/**
	 * Built on the first call and reused afterwards; later changes to the runs do not rebuild it.
	 */
	public FontMetrics2 getLayout () {
		if (layoutCache == null)
			layoutCache = createLayout();
		return layoutCache;
	}
	
	protected abstract FontBase2 getFont ();
	public abstract double getHeight ();
	public abstract double measureWidth (ContentProcessor cp, Stroke stroke, AffineTransform xform);
	public abstract double[] getOffsets ();
	public abstract Point2D getOrigin ();
	protected abstract boolean isRotated ();
	public abstract boolean isRightToLeft ();
	public abstract List<List<GlyphEntry>> getRuns();
	
	protected GlyphSource (GraphicsParams state) {
		this.fontState = state.copy();
	}
	
	protected double getSpacing () {
		// Minimum gap that gets a synthesized space, e.g. height 10, charSpacing 1, wordSpacing 2
		// gives (10 + 3) * 0.4 = 5.2.
		return (getHeight() + (fontState.charSpacing + fontState.wordSpacing)) * .4;
	}
	
	public Rectangle2D getBounds () {
		return bounds;
	}

	protected void advance (double width) {
		// Widths are thousandths of the font size, e.g. width 500 at size 12 advances 6; rotated
		// text advances in the negative direction.
		double advance = width * (.001 * getFont().getSize());
		if (isRotated()) advance = -advance;
		cursor += advance;
	}
	
	public double getCursorWidth () {
		return getFont().getAscent() + getFont().getDescent();
	}

	private boolean isAboveOrigin (Point2D point) {
		if (point.getY() < 0) return true;
		return false;
	}
	
	private boolean isBeyondTop (Point2D point) {
		if (point.getY() > getFont().getAscent() - getFont().getDescent())
			return true;
		return false;
	}
	
	public static class GlyphException extends Exception {
		public GlyphException (String message, Throwable cause) { super(message, cause); }
		public GlyphException (String message) { super(message); }
	}
	
	public boolean isDone () { return done; }
	
	public class RunLayout implements FontMetrics2 {
		List<GlyphEntry> runs;
		List<Integer> charToRun = new ArrayList<Integer>();
		List<Integer> runStarts = new ArrayList<Integer>();
		/**
		 * charToRun maps each character offset to its run; runStarts holds each run's first
		 * offset. Runs "ab","c" give charToRun [0,0,1] and runStarts [0,2].
		 */
		RunLayout (List<List<GlyphEntry>> runs) {
			this.runs = mergeRuns(runs);
			
			int run = 0;
			int start = 0;
			for (GlyphEntry fr : this.runs) {
				for (int i = 0; i < fr.text.length(); i++)
					charToRun.add(run);
				runStarts.add(start);
				run++;
				start += fr.text.length();
			}
		}
		
		public List<GlyphEntry> getRunList() { return runs; }
		
		/**
		 * Recursively merges the lists of runs into one list. Halves that overlap
		 * are interleaved; otherwise they are appended, with a synthesized space
		 * where they are far apart.
		 */
		private List<GlyphEntry> mergeRuns(List<List<GlyphEntry>> unmerged) {
			if (unmerged.isEmpty())
				return new ArrayList<GlyphEntry>();
			else if (unmerged.size() == 1)
				return unmerged.get(0);
			else {
				// Results are appended into the first half's list, so for a single-list half the
				// caller's inner list is extended in place.
				List<GlyphEntry> first = mergeRuns(unmerged.subList(0, unmerged.size() / 2));
				List<GlyphEntry> second = mergeRuns(unmerged.subList(unmerged.size()/2, unmerged.size()));
				
				// True when the second half starts more than 0.3 of the last width before the
				// first half ends, e.g. last x 100 width 10, next x 96: gap -14 < -3.
				if (hasLargeGap(first, second))
					return interleaveRuns(first, second);
				else {
					GlyphEntry space = spaceBetween(first, second);
					if (space != null) first.add(space);
					first.addAll(second);
					return first;
				}
			}
		}
		
		/**
		 * Synthesizes a space between runs
		 */
		private GlyphEntry spaceBetween(List<GlyphEntry> runs1, List<GlyphEntry> runs2) {
			if (runs1.isEmpty() || runs2.isEmpty())
				return null;
			GlyphEntry last = runs1.get(runs1.size() - 1);
			GlyphEntry first = runs2.get(0);
			
			// A space is added only when the gap exceeds getSpacing() and neither side already has
			// whitespace at the join; it spans the whole gap.
			if (first.x - (last.x + last.width) > getSpacing()) {
				if (last.text.length() == 0 || !Character.isWhitespace(last.text.charAt(last.text.length() - 1)))
					if (first.text.length() == 0 || !Character.isWhitespace(first.text.charAt(0)))
						return new GlyphEntry((char)0, (char)0, " ", last.x + last.width, first.x - (last.x + last.width));
			}
			return null;
		}

		/**
		 * Interleaves glyph entries by their x values.
		 */
		private List<GlyphEntry> interleaveRuns(List<GlyphEntry> runRun1, List<GlyphEntry> runRun2) {
			List<GlyphEntry> result = new ArrayList<GlyphEntry>();
			Iterator<GlyphEntry> i1 = runRun1.iterator();
			Iterator<GlyphEntry> i2 = runRun2.iterator();
			GlyphEntry lastAdded = null; /* last element added */
			GlyphEntry l2 = null; /* second to last element added */
			// next() is called unchecked; both lists are non-empty here because hasLargeGap
			// returns false for an empty side.
			GlyphEntry e1 = i1.next(); /* the next element from run1 */
			GlyphEntry e2 = i2.next(); /* the next element from run2 */
			while (e1 != null || e2 != null) {
				/* Get the smallest of the next elements from i1 or i2. This implements a merge */
				GlyphEntry smallest = null;
				// On equal x the entry from the first list is taken first.
				if (e1 != null && (e2 == null || e1.x <= e2.x)) {
					smallest = e1;
					e1 = i1.hasNext() ? i1.next() : null;
				} else {
					smallest = e2;
					e2 = i2.hasNext() ? i2.next() : null;
				}
				
				if (lastAdded != null) {
					if (sameBaseline(smallest, lastAdded)) {
						/* Overlapping entries with the same font key are skipped as duplicates */
						if (smallest.fontKey != lastAdded.fontKey) {
							// When the two previously added entries are both whitespace, the last
							// one is replaced instead of appended, so whitespace stops
							// accumulating; l2 stays unchanged.
							if (l2 != null && l2.text.matches("\\s+") && lastAdded.text.matches("\\s+")) {
								result.set(result.size() - 1, smallest);
								lastAdded = smallest;
							} else {
								result.add(smallest);
								l2 = lastAdded;
								lastAdded = smallest;
							}
						}
					} else {
						result.add(smallest);
						l2 = lastAdded;
						lastAdded = smallest;
					}
				} else {
					result.add(smallest);
					l2 = lastAdded;
					lastAdded = smallest;
				}
			}
			return result;
		}

		/**
		 * Tests whether two entries start at nearly the same x position,
		 * relative to both of their widths.
		 */
		private boolean sameBaseline(GlyphEntry ge1, GlyphEntry ge2) {
			double diff = Math.abs(ge1.x - ge2.x);
			// Both widths must exceed the offset by the ratio, e.g. x 100 and 102 with widths 10
			// and 5: 2 < 3 but 2 is not < 1.5, so false.
			if (diff < .3 * ge1.width && diff < .3 * ge2.width)
				return true;
			else return false;
		}
		
		private boolean hasLargeGap(List<GlyphEntry> runs1, List<GlyphEntry> runs2) {
			if (runs1.isEmpty() || runs2.isEmpty())
				return false;
			GlyphEntry last = runs1.get(runs1.size() - 1);
			GlyphEntry first = runs2.get(0);
			
			if (first.x - (last.x + last.width) < -.3 * last.width)
				return true;
			else
				return false;
		}

		@Override
		public String getTextRange(int startLine, int endLine) {
			StringBuffer buf = new StringBuffer();
			for (GlyphEntry fr : runs)
				buf.append(fr.text);
			// Half-open range [startLine, endLine) of character offsets, as getLineHeight counts
			// them: a run can hold more than one character (a ligature such as "fi").
			return buf.substring(startLine, endLine);
		}

		@Override
		public String getText() {
			return getTextRange(0, getLineHeight());
		}

		@Override
		public int getLineStart(int line) {
			// Past the last run: the character count, as getLineEnd gives the run count there.
			return line >= runStarts.size() ? getLineHeight() : runStarts.get(line);
		}

		@Override
		public int getLineEnd(int line) {
			// Uses line as a character offset: returns the run holding it, or the run count past
			// the last character.
			return line >= charToRun.size() ? getLineCount() : charToRun.get(line);
		}

		@Override
		public Rectangle2D getLineBounds(int line) {
			// line is a character offset (callers go up to getLineHeight()); the characters of a
			// run that holds several share its bounds.
			if (runs.isEmpty())
				return isRotated() ?
						new Rectangle2D.Double(-(runWidth() / 2), 0, runWidth(), 0) :
						new Rectangle2D.Double(0, -(getFont().getDescent()), 0, getCursorWidth());
			line = line < charToRun.size() ? charToRun.get(line) : runs.size() - 1;
			double x = runs.get(line).x;
			
			// Rotated boxes are centred on x = 0 and stacked downward by the run's x.
			if (isRotated()) {
				return new Rectangle2D.Double(
						-(glyphWidth(line) / 2),
						-glyphHeight(line) - x,
						glyphWidth(line),
						glyphHeight(line));
			} else {
				return new Rectangle2D.Double(
						x,
						-(getFont().getDescent()),
						glyphWidth(line),
						glyphHeight(line));
			}
		}

		@Override
		public Point2D getPointAt(double offset) {
			if (isRotated()) {
				return new Point2D.Double(
						-(runWidth() / 2),
						-offset - getFont().getAscent());
			} else {
				return new Point2D.Double(offset, 0);
			}
		}
		
		private double glyphHeight(int run) {
			return isRotated() ?
					runs.get(run).width : 
					getCursorWidth();
		}

		private double glyphWidth(int run) {
			return isRotated() ?
					runWidth() :
					runs.get(run).width;
		}

		private double runWidth() {
			FontBase2 font = getFont();
			if (font instanceof SimpleFont2) {
				SimpleFont2 sf = (SimpleFont2)font;
				return sf.defaultWidth * getFont().getSize() / 1000.0F;
			} else {
				return 0;
			}
		}
		
		@Override
		public Rectangle2D getRangeBounds(int startLine, int endLine) {
			// Union of only the two end runs' bounds; endLine is inclusive and must be a valid run
			// index.
			Rectangle2D s = getLineBounds(startLine);
			s.add(getLineBounds(endLine));
			return s;
		}

		@Override
		public int getLineCount() {
			return runs.size();
		}

		@Override
		public int getNearestIndex(Point2D point) {
			return isRotated() ?
					indexByX(point) :
					indexByY(point); 
		}

		@Override
		public int getCaretIndex(Point2D point) {
			return isRotated() ?
					indexByXRotated(point) :
					indexByYBelowBase(point); 
		}

		@Override
		public int getIndexAt(Point2D point) {
			return isRotated() ?
					indexByXRotatedCaret(point) :
					indexByYCaret(point);
		}
		
		protected int indexByY(Point2D point) {
			// Points more than 1.5 ascents above the baseline map to 0, more than 1.5 descents
			// below map past the end.
			if (point.getY() > getFont().getAscent() * 1.5)
				return 0;
			else if (point.getY() < -getFont().getDescent() * 1.5)
				return getLineCount();
			else
				return indexByXCenter(point);
		}
		
		protected int indexByX(Point2D point) {
			if (point.getX() > bounds.getMaxX() * 1.5)
				return 0;
			else if (point.getX() < bounds.getMinX() * 1.5)
				return getLineCount();
			else
				return indexByNegY(point);
		}
		
		/**
		 * Gets the run index by checking who is closest in the y axis.
		 */
		protected int indexByNegY(Point2D point) {
			double negY = -point.getY();
			double last = 0;
			// Splits at midpoints between run starts, with the first boundary measured from 0,
			// e.g. runs at 0, 10, 20 and extent 30: 4 gives 0, 12 gives 1, 27 gives 3.
			for (int i = 0; i < runs.size() - 1; i++) {
				double foo = runs.get(i + 1).x;
				if (negY <= (foo + last) / 2)
					return i;
				last = foo;
			}
			
			if (negY < (extent + last) / 2)
				return runs.size() - 1;
			else
				return runs.size();
		}

		/** Returns the index of the closest glyph on the x axis */
		protected int indexByXCenter(Point2D point) {
			double last = 0;
			for (int i = 0; i < runs.size() - 1; i++) {
				double foo = runs.get(i + 1).x;
				if (point.getX() <= (foo + last) / 2)
					return i;
				last = foo;
			}
			
			if (point.getX() < (extent + last) / 2)
				return runs.size() - 1;
			else
				return runs.size();
		}
		
		/**
		 * Gets the glyph index for a point; points below the baseline map
		 * past the last glyph.
		 * 
		 * @param point to check
		 * @return index of a single glyph
		 */
		protected int indexByYBelowBase(Point2D point) {
			if (point.getY() > getFont().getAscent() * 1.5)
				return 0;
			else if (point.getY() < 0)
				return getLineCount();
			else
				return indexByXCenter(point);
		}
		
		/**
		 * Gets the glyph index for a point, or -1 if the point is above
		 * the glyphs.
		 * 
		 * @param point to check
		 * @return index of a single glyph
		 */
		protected int indexByYCaret(Point2D point) {
			// Returns -1 once the point is above 0.8 of the ascent, a tighter limit than the 1.5
			// used by indexByY.
			if (point.getY() > getFont().getAscent() * .8)
				return -1;
			else if (point.getY() < -getFont().getDescent() * 1.5)
				return getLineCount();
			else
				return indexByXCenter(point);
		}
		
		/**
		 * Gets the glyph index for a point in rotated text; points left
		 * of the origin map past the last glyph.
		 * 
		 * @param point to check
		 * @return index of a single glyph
		 */
		protected int indexByXRotated(Point2D point) {
			if (point.getX() > bounds.getMaxX() * 1.5)
				return 0;
			else if (point.getX() < 0)
				return getLineCount();
			else
				return indexByNegY(point);
		}
		
		/**
		 * Gets the glyph index for a point in rotated text, or -1 if the
		 * point is to the right of the glyphs.
		 * 
		 * @param point to check
		 * @return index of a single glyph
		 */
		protected int indexByXRotatedCaret(Point2D point) {
			if (point.getX() > bounds.getMaxX() * .8)
				return -1;
			else if (point.getX() < bounds.getMinX() * 1.5)
				return getLineCount();
			else
				return indexByNegY(point);
		}

		@Override
		public Rectangle2D getBounds() {
			return GlyphSource.this.getBounds();
		}

		@Override
		public double getTotalWidth() {
			return GlyphSource.this.getHeight();
		}
		
		@Override
		public boolean isInside(Point2D point) {
			return GlyphSource.this.isAboveOrigin(point);
		}
		
		@Override
		public boolean isNearPoint(Point2D point) {
			return GlyphSource.this.isBeyondTop(point);
		}
		@Override
		public int getLineHeight() {
			// Returns the total character count: the last run's start plus its length.
			if (runStarts.size() > 0 && runs.size() > 0)
				return runs.get(runs.size() - 1).text.length() + runStarts.get(runStarts.size() - 1);
			else
				return 0;
		}
	}
	
	
	public class GlyphEntry {
		public char charCode;
		public char fontKey;
		public String text;
		public double x;
		public double width;
	
		GlyphEntry(char charCode, char fontKey, String text, double x, double width) {
			this.charCode = charCode;
			this.fontKey = fontKey;
			this.text = text;
			this.x = x;
			this.width = width;
		}
		
		@Override
		public String toString () {
			return text;
		}
	}
}
