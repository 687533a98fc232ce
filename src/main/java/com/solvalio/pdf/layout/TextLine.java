package com.solvalio.pdf.layout;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfString;

import java.awt.geom.Rectangle2D;

/**
 * Immutable implementation of an ordered collection of 0 or more text runs with
 * X offsets, which form a complete line of text. Immutability makes many of the
 * operations simpler, since we don't have to worry about side-effects.
 * 
 */
public class TextLine {
	/**
	 * Distance from the baseline to the top
	 */
	private double ascent;
	/**
	 * Distance from the baseline to the bottom
	 */
	private double descent;
	private double charSpacing;
	private double wordSpacing;
	/**
	 * Parallel arrays. Each offset is relative to the end of the previous run, not to the line
	 * start.
	 */
	private GlyphRun[] runs = new GlyphRun[0];
	private double[] offsets = new double[0];

	/**
	 * Create a Line holding the given run at a zero offset, with the given
	 * spacing and text heights.
	 * 
	 * @param run
	 *            the first run of the line.
	 */
	public TextLine(GlyphRun run, double charSpacing, double wordSpacing, double ascent, double descent) {
		this(charSpacing, wordSpacing, ascent, descent);

		this.runs = new GlyphRun[1];
		runs[0] = run;
		offsets = new double[1];
		offsets[0] = 0.0;
	}
	
	/**
	 * Create an empty Line with the given spacing and text heights. Callers can
	 * subsequently add runs to the line at specified offsets.
	 */
	public TextLine(double charSpacing, double wordSpacing, double ascent, double descent) {
		this.charSpacing = charSpacing;
		this.wordSpacing = wordSpacing;
		this.ascent = ascent;
		this.descent = descent;
	}

	private TextLine(GlyphRun[] runs, double[] offsets, double ascent, double descent, double charSpacing, double wordSpacing) {
		this(charSpacing, wordSpacing, ascent, descent);
		
		this.runs = runs;
		this.offsets = offsets;
	}

	/**
	 * Return a new Line which is a copy of this Line with the given run added
	 * to it.
	 * 
	 * @param run
	 *            a new Run to add to this Line.
	 * @param offset
	 *            the left edge of the run on the X axis.
	 * @return a new Line object.
	 */
	public TextLine append(GlyphRun run, double offset) {
		int len = runs.length;
		// The offsets array is shared unchanged, which works because the run count stays the same.
		// An empty line still gets a new run.
		if (offset == 0.0 && len > 0) {
			// a run without offset is merged into the last run
			GlyphRun[] runsCopy = new GlyphRun[len];
			System.arraycopy(runs, 0, runsCopy, 0, len);

			runsCopy[len - 1] = runsCopy[len - 1].concat(run);
			
			return new TextLine(runsCopy, offsets, ascent, descent, charSpacing, wordSpacing);
		}
		GlyphRun[] runsCopy = new GlyphRun[len + 1];
		System.arraycopy(runs, 0, runsCopy, 0, len);
		runsCopy[len] = run;
		
		double[] newOffsets = new double[len + 1];
		System.arraycopy(offsets, 0, newOffsets, 0, len);

		newOffsets[len] = offset;
		
		return new TextLine(runsCopy, newOffsets, ascent, descent, charSpacing, wordSpacing);
	}

	/**
	 * Runs are placed at the end of the previous run plus their own offset. Example: run widths 10
	 * and 5 with offsets 0 and 3 give x from 0 to 18. y always spans -descent to ascent.
	 */
	public Rectangle2D getBounds() {
		double min = 0.0, max = 0.0;
		double offset = 0.0;
		
		for (int i = 0; i < runs.length; i++) {
			double runOffset = offset + offsets[i];
			double runMin = runs[i].minExtent(charSpacing, wordSpacing);
			double runMax = runs[i].maxExtent(charSpacing, wordSpacing);
			min = Math.min(min, runOffset + runMin);
			max = Math.max(max, runOffset + runMax);
			
			offset = runOffset + runs[i].width(charSpacing, wordSpacing);
		}
		return new Rectangle2D.Double(min, -descent, max - min, descent + ascent);
	}

	/**
	 * Return a new Line which keeps only the glyphs that are not covered by the
	 * given clip; the removed glyphs are replaced by offsets of the same width.
	 * It is the responsibility of the caller to pass in a shape whose alignment
	 * corresponds to the one in this line.
	 * 
	 * @param clip
	 *            the shape to use to clip.
	 * @return a new Line.
	 */
	public TextLine intersect(Rectangle2D clip) {
		TextLine l = new TextLine(charSpacing, wordSpacing, ascent, descent);
		
		double offset = 0.0;
		for (int i = 0; i < runs.length; i++) {
			double runOffset = offset + offsets[i];
			TextLine line = new TextLine(charSpacing, wordSpacing, ascent, descent);
			// The clip is shifted by the run's absolute start, so each run is clipped in its own
			// coordinates.
			Rectangle2D.Double newClip = new Rectangle2D.Double(clip.getX() - runOffset, clip.getY(), clip.getWidth(), clip.getHeight());
			// The run's own relative offset is added to its first kept piece. Trailing gaps are
			// kept as empty runs, so later runs keep their positions.
			l = l.appendAll(runs[i].appendVisible(newClip, line), offsets[i]);
			offset = runOffset + runs[i].width(charSpacing, wordSpacing);
		}
		
		return l;
	}

	/**
	 * Append the runs of other to this Line, shifting the first one by the
	 * given value.
	 */
	private TextLine appendAll(TextLine other, double value) {
		TextLine result = this;
		// An empty run keeps a nonzero gap so later runs stay in place. Only the first run of
		// other is shifted by value.
		if (other.isEmpty() && value != 0.0) {
			return result.append(new GlyphRun(), value);
		}
				
		for (int i = 0; i < other.runs.length; i++) {
			result = result.append(other.runs[i], value + other.offsets[i]);
			value = 0.0;
		}
		
		return result;
	}


	/**
	 * Returns whether the line contains any runs.
	 */
	public boolean isEmpty() {
		if (offsets.length == 0)
			return true;
		return false;
	}

	public double getCharSpacing() {
		return charSpacing;
	}

	public double getWordSpacing() {
		return wordSpacing;
	}

	/**
	 * Offsets become TJ-style adjustments, negated and scaled by 1000, so 2.5 becomes -2500. Zero
	 * offsets and empty runs are left out.
	 */
	public PdfArray toContentStream() {
		PdfArray contentStream = new PdfArray();
		
		for (int i = 0; i < runs.length; i++) {
			if (offsets[i] != 0)
				contentStream.add(new PdfNumber(-offsets[i] * 1000));
			
			GlyphRun run = runs[i];
			if (!run.isEmpty())
				contentStream.add(new PdfString(run.toBytes()));
		}
		
		return contentStream;
	}

	public double getHeight() {
		return ascent + descent;
	}

	public double getDescent() {
		return descent;
	}

	GlyphRun getRun(int index) {
		return runs[index];
	}

	double getOffset(int index) {
		return offsets[index];
	}

	int getRunCount() {
		return runs.length;
	}

	/**
	 * Find the number of glyphs to the left and right of the specified clip
	 * region.
	 * 
	 * The algorithm finds the vertical overlap of the clip region with the line
	 * bounds and checks it against the total height of the line. Only if the
	 * vertical overlap is at least 50% of the total height is the line
	 * processed; otherwise both counts are 0.
	 * 
	 * @param clip
	 *            clip region
	 * @return the number of glyph to the left and the number to the right as
	 *         [numLeft, numRight]
	 */
	public int[] clipCounts(Rectangle2D clip) {
		int[] result = { 0, 0 };
		double clipMinY = clip.getMinY();
		double clipMaxY = clip.getMaxY();
		// Vertical overlap of the clip with the line. Example: ascent 8, descent 2 and clip y
		// 0..20 give 8. 16 ≥ 10, so the line is processed.
		double clipHeight = Math.min(ascent, clipMaxY) - Math.max(-descent, clipMinY);
		
		if (2.0 * clipHeight >= (ascent + descent)) {
			double clipMinX = clip.getMinX();
			for (int i = 0; i < runs.length; ++i) {
				GlyphRun run = runs[i];
				
				double width = run.width(charSpacing, wordSpacing);
				// clipMinX is reduced by each run's offset and width, so this compares in
				// run-local coordinates. The first run reaching past it contributes a partial
				// count and ends the loop.
				if (clipMinX - offsets[i] < width) {
					result[0] += run.indexAt(clipMinX - offsets[i], charSpacing, wordSpacing);
					break;
				}
				result[0] += run.size();
				clipMinX -= offsets[i] + width;
			}
			double clipMaxX = clip.getMaxX();
			for (int i = 0; i < runs.length; ++i) {
				GlyphRun run = runs[i];
				double width = run.width(charSpacing, wordSpacing);
				// Uses <= where the left count uses <, so a clip edge exactly at a run end is
				// resolved inside that run.
				if (clipMaxX - offsets[i] <= width) {
					result[1] += run.indexAfter(clipMaxX - offsets[i], charSpacing, wordSpacing);
					break;
				}
				
				result[1] += run.size();
				clipMaxX -= offsets[i] + width;
			}
		}
		return result;
	}

	/**
	 * start skips glyphs across runs. A piece keeps its run's offset only if it begins at the run
	 * start. A line starting mid-run begins at offset 0.
	 */
	public TextLine subLine(int start, int count) {
		if (start < 0 || count < 0)
			throw new IllegalArgumentException("Invalid range");
		
		TextLine empty = new TextLine(charSpacing, wordSpacing, ascent, descent);
		TextLine result = empty;
		for (int i = 0; i < runs.length && count > 0; ++i) {
			GlyphRun run = runs[i];
			if (start < run.size()) {
				GlyphRun subRun = run.subRun(start, Math.min(count, run.size() - start));
				result = result.append(subRun, start == 0 ? offsets[i] : 0.0);
				count -= subRun.size();
			}
			start = Math.max(0, start - run.size());
		}
		return result;
	}

	public int getGlyphCount() {
		int glyphCount = 0;
		for (int i = 0; i < runs.length; ++i)
			glyphCount += runs[i].size();
		return glyphCount;
	}
}
