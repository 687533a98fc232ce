/*
 * Draws vertical border bars for rows over a number of levels, falling back to the top, bottom or
 * inner style when no style is given. It remembers, per level, the ordered ranges already painted:
 * a full-row fill records its range on the next level, and a segmented fill paints only the gaps
 * left in its own level's list and records them there. The same Graphics2D is used for every call,
 * and its colour is restored after each bar.
 */
package com.solvalio.ib.border;

import com.solvalio.bb.layout.BorderStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RowSpanRenderer {
	private BorderStyle firstStyle;
	private BorderStyle lastStyle;
	private BorderStyle middleStyle;
	private final int levels;
	private final Graphics2D graphics;
	/**
	 * levels + 1 lists of [from, to] ranges kept ordered by addSpan; entry level+1 receives what
	 * fillRow paints at level.
	 */
	private ArrayList<List<float[]>> spansByLevel;

	public RowSpanRenderer(BorderStyle top, BorderStyle bottom, BorderStyle inner, int levels, Graphics2D g) {
		firstStyle = top;
		lastStyle = bottom;
		middleStyle = inner;
		this.levels = levels;
		graphics = g;
		spansByLevel = new ArrayList<>(this.levels + 1);
		for (int i = 0; i < this.levels + 1; i++)
			spansByLevel.add(new ArrayList<float[]>());
	}

	// Splits [start, end) around the first span that reaches past start; the pieces not covered by it are returned.
	private List<float[]> findGaps(float start, float end, List<float[]> spans) {
		List<float[]> gaps = new ArrayList<>();
		Iterator<float[]> it = spans.iterator();
		
		// Example: spans [[0, 4]], start 2, end 10: the span covers 2, so start jumps to 4 and [4,
		// 10] is the single gap.
		while (start < end && it.hasNext()) {
			float[] spanner = it.next();
			if (start < spanner[1]) {
				if (start < spanner[0]) {
					float spanEnd = end;
					if (spanEnd > spanner[0])
						spanEnd = spanner[0];
					
					gaps.add(new float[]{start, spanEnd});
					start = spanEnd;
				}
				else
					start = spanner[1];
				
				break;
			}
		}
		
		if (start < end)
			gaps.add(new float[]{start, end});
		
		return gaps;
	}

	public void paintLevel(int level, boolean segmented, BorderStyle border, float start, float end, float x) {
		if (segmented)
			fillSegments(level, border, start, end, x);
		else
			fillRow(level, border, start, end, x);
	}

	public BorderStyle pickStyle(int level, boolean dir, BorderStyle candidate) {
		// dir true resolves with the top fallback, false with the bottom one.
		return (dir ? resolveStyleFromTop(level, candidate) : resolveStyle(level, candidate));
	}

	private BorderStyle resolveStyle(int level, BorderStyle suggested) {
		if (suggested == null) {
			// A null suggestion is replaced by the bottom style on the last level or the inner
			// style above it and checked again; the recursion ends because the replacement is
			// non-null.
			if (level == levels - 1 && lastStyle != null)
				return resolveStyle(level, lastStyle);

			if (level < levels - 1 && middleStyle != null)
				return resolveStyle(level, middleStyle);
		}

		// The style is returned only when its isVisible() is false, otherwise null.
		return (suggested != null && !suggested.isVisible() ? suggested : null);
	}

	private BorderStyle resolveStyleFromTop(int level, BorderStyle suggested) {
		if (suggested == null) {
			if (level == 0 && firstStyle != null)
				return resolveStyleFromTop(level, firstStyle);

			if (level != 0 && middleStyle != null)
				return resolveStyleFromTop(level, middleStyle);
		}

		return (suggested != null && !suggested.isVisible() ? suggested : null);
	}

	private void fillRow(int levelIdx, BorderStyle style, float y, float et, float x) {
		if (style == null) {
			if (levelIdx == levels - 1 && lastStyle != null) {
				fillRow(levelIdx, lastStyle, y, et, x);
				return;
			}
			
			if (levelIdx < levels - 1 && middleStyle != null) {
				fillRow(levelIdx, middleStyle, y, et, x);
				return;
			}
		}
		
		if (style != null && !style.isVisible() && y < et) {
			Color c = graphics.getColor();
			graphics.setColor(style.getColor());
			float w = style.getThickness();
			// Bars thinner than one unit are widened to one so they still show.
			if (w < 1.0F)
				w = 1.0F;

			graphics.fill(new Rectangle2D.Double(x, y, w, et - y));
			graphics.setColor(c);
			// The painted range is recorded on the next level, where segmented fills will skip it.
			addSpan(y, et, spansByLevel.get(levelIdx + 1));
		}
	}

	private void fillSegments(int levelIdx, BorderStyle style, float y, float et, float x) {
		if (style == null) {
			if (levelIdx == 0 && firstStyle != null) {
				fillSegments(levelIdx, firstStyle, y, et, x);
				return;
			}
			
			if (levelIdx != 0 && middleStyle != null) {
				fillSegments(levelIdx, middleStyle, y, et, x);
				return;
			}
		}
		
		if (style != null && !style.isVisible() && y < et) {
			List<float[]> spans = spansByLevel.get(levelIdx);
			// Only the parts not yet recorded at this level are painted, and each is recorded once
			// drawn.
			List<float[]> gaps = findGaps(y, et, spans);
			Iterator<float[]> it = gaps.iterator();
			
			while (it.hasNext()) {
				float[] r = it.next();
				Color c = graphics.getColor();
				graphics.setColor(style.getColor());
				float w = style.getThickness();
				if (w < 1.0F)
					w = 1.0F;
				
				graphics.fill(new Rectangle2D.Double(x, r[0], w, r[1] - r[0]));
				graphics.setColor(c);
				addSpan(r[0], r[1], spans);
			}
		}
	}

	// Inserts the range into the ordered span list, joining it with touching neighbours.
	private void addSpan(float newEnd, float y, List<float[]> spans) {
		if (spans.isEmpty())
			spans.add(new float[]{newEnd, y});
		else {
			int k = 0;
			
			// Stops at the first range the new one ends at or before.
			while (k < spans.size() && (newEnd < y)) {
				float[] rng = spans.get(k);
				if (newEnd < rng[1] && y <= rng[0])
					break;
				k++;
			}
			
			boolean conLeft = (k > 0 && newEnd <= spans.get(k - 1)[1]);
			boolean conRight = (k < spans.size() && y >= spans.get(k)[0]);
			// Example: spans [[0, 4], [10, 12]] and new [4, 10] stop at k 1, touch both sides, and
			// become [[0, 12]].
			if (conLeft && conRight) {
				spans.get(k - 1)[1] = spans.get(k)[1];
				spans.remove(k);
			}
			else if (conLeft)
				spans.get(k - 1)[1] = y;
			else if (conRight)
				spans.get(k)[0] = newEnd;
			else
				spans.add(k, new float[]{newEnd, y});
		}
	}
}
