/*
 * Breaks an attributed string into laid-out lines or words, keeping one character position that
 * every read advances. nextLine first measures a natural break with a LineBreakMeasurer. It may
 * then pull the following word onto the line, when shrinking the spaces costs less than stretching
 * the shorter line. Text carrying a nonzero SPACING attribute goes instead down a per-character
 * path built from RunMetrics and buildRunLine. Most helpers reposition the shared iterator, so the
 * code relies on position rather than on the iterator's index. readNext yields lines, while
 * readAll yields whitespace-separated words.
 */
package com.solvalio.ib.text.layout;

import com.solvalio.bb.attributes.TextAttribute2;
import com.solvalio.font2.LineBreakIterator;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout2.LayoutItem;
import com.solvalio.ib.layout2.TextBox;
import com.solvalio.ib.layout2.TextLayoutElement;
import com.solvalio.ib.layout2.TextLineBox;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;

public class LineBreakTextSource implements TextLayoutSource {

	private AttributedString text;
	private AttributedCharacterIterator iterator;
	private final int endIndex;
	private int position = 0;
	/**
	 * Share of a whitespace glyph's advance taken off its spacing in fully justified runs; an
	 * 8-unit space loses 1.6 units.
	 */
	private static final float SPACE_SHRINK = 0.2f;

	@Override
	public LineBreakTextSource clone() {
		return new LineBreakTextSource(text, iterator, position);
	}

	private LineBreakTextSource(AttributedString text, AttributedCharacterIterator iterator, int position) {
		this.text = text;
		this.iterator = (AttributedCharacterIterator) iterator.clone();
		endIndex = iterator.getEndIndex();
		this.position = position;
	}

	/**
	 * Creates a source that breaks the given text into lines.
	 * 
	 * @param text
	 *            The text to break up into lines.
	 * @throws IllegalArgumentException
	 *             text cannot be null
	 */
	public LineBreakTextSource(AttributedString text) {
		if (text == null) {
			throw new IllegalArgumentException("str can't be null");
		}

		this.text = text;
		iterator = this.text.getIterator();
		endIndex = iterator.getEndIndex();
	}

	private LineBreakMeasurer createMeasurer(FontRenderContext frc, int pos) {
		// A fresh measurer is built for each line, starting at the given index and breaking by the
		// rules of LineBreakIterator.
		LineBreakMeasurer measurer = new LineBreakMeasurer(iterator, new LineBreakIterator(), frc);
		measurer.setPosition(pos);
		return measurer;
	}

	@Override
	public boolean isExhausted() {
		if (position >= endIndex) {
			return true;
		}
		return false;
	}

	private void skipWhitespace() {
		// Moves position past space characters and the one extra character tested. At the end the
		// iterator returns DONE, which passes neither test, so the loop stops at endIndex.
		char current = iterator.setIndex(position);
		while (Character.isSpaceChar(current) || current == '\uf220') {
			position++;
			current = iterator.next();
		}
	}

	/**
	 * Lays out the next line of text that fits the available width of the
	 * given settings.
	 * 
	 * @param settings
	 *            the layout settings that give the available width
	 * @return a text line, or null when no line fits
	 * @throws LayoutException
	 *             if there is no more text
	 */
	public TextBox nextLine(LayoutSettings settings) throws LayoutException {

		if (!hasMoreText()) {
			throw new LayoutException("There are no lines of text available.");
		}
		int lineStart = position;

		// This value is the width limit for the line. When it is zero or less and fitsPage is set,
		// null is returned with position unchanged; otherwise the line is laid out against width
		// 0.
		float wrappingWidth = settings.getBaselineOffset();
		if (wrappingWidth <= 0) {
			if (settings.fitsPage()) {
				return null;
			}
			wrappingWidth = 0;
		}

		LineBreakMeasurer lbc = createMeasurer(settings.getLayoutFontRenderContext(), position);
		TextLayout newLayout = null;

		// Any nonzero SPACING from here to the end sends the rest of the text through the
		// per-character justified path.
		if (hasSpacing()) {
			return buildJustifiedLine(lbc, wrappingWidth, settings.fitsPage(), settings.isBreakable(),
					settings.isFixed(), settings.getLayoutFontRenderContext(), settings);
		} else {
			boolean hyphenised = false;

			// The first break is the widest text that fits wrappingWidth; careFullBreak keeps it
			// so that each rejected alternative can restore it.
			newLayout = lbc.nextLayout(wrappingWidth, endIndex, settings.fitsPage());

			int careFullBreak = lbc.getPosition();
			int originalPosition = lbc.getPosition();

			// skipWhitespace moves position, so it is saved and restored; nextTry is where the
			// next word starts after the break.
			int saved = position;
			position = lbc.getPosition();
			skipWhitespace();
			int nextTry = position;
			position = saved;

			if (nextTry < endIndex) {

				// Finds the end of that next word, then lays out from the line start up to it at
				// unlimited width, giving a candidate line that holds one more word.
				LineBreakIterator itr = new LineBreakIterator();
				AttributedCharacterIterator clone = (AttributedCharacterIterator) iterator.clone();
				clone.setIndex(nextTry);
				itr.setText(clone);
				int index = itr.next();

				lbc.setPosition(position);
				TextLayout afterWhiteSpaceL = lbc.nextLayout(Float.MAX_VALUE, index, true);

				int nextWordPlusWS = lbc.getPosition();

				/*
				 * Take the following word onto this line when squeezing its
				 * spaces costs less than stretching the shorter line
				 */
				if (nextWordPlusWS <= endIndex) {
					// space1 and space2 sum the inner whitespace advances of the two candidates.
					// currentFill is how far those spaces must stretch, and nextFill, negative
					// when overfull, is how far they must shrink. Example: width 100 and a short
					// line of 90 with 20 of spaces give currentFill 0.5. A long line of 104 with
					// 24 of spaces gives nextFill about -0.17, so cost1 0.17 < cost2 0.25 and the
					// long line wins. A shrink beyond a quarter is never accepted.
					float space1 = measureTextWidth(position, originalPosition, settings.getLayoutFontRenderContext());
					if (space1 > 0) {
						float currentFill = (wrappingWidth - newLayout.getVisibleAdvance()) / space1;
						float space2 = measureTextWidth(position, lbc.getPosition(),
								settings.getLayoutFontRenderContext());
						if (space2 > 0) {
							float nextFill = (wrappingWidth - afterWhiteSpaceL.getVisibleAdvance()) / space2;
							float cost1 = -nextFill;
							double cost2 = currentFill - 0.25;
							if ((cost1 < cost2) && ((nextFill >= -0.25f))) {
								// The accepted line is flagged hyphenised, and wrappingWidth
								// becomes its own advance, so the overflow and trim steps below
								// measure against it. The measurer stays after the added word.
								hyphenised = true;
								newLayout = afterWhiteSpaceL;
								wrappingWidth = afterWhiteSpaceL.getVisibleAdvance();
							} else {
								// When an alternative is rejected, or cannot be measured because a
								// candidate has no inner spaces, the measurer goes back to the
								// first break.
								lbc.setPosition(careFullBreak);
							}
						} else {
							lbc.setPosition(careFullBreak);
						}
					} else {
						lbc.setPosition(careFullBreak);
					}
				} else {
					lbc.setPosition(careFullBreak);
				}
			}

			if (newLayout != null) {
				// A layout wider than twice the limit, in breakable and non-fixed settings, is
				// refused with null, leaving position at the line start.
				if ((newLayout.getAdvance() > 2 * wrappingWidth) && settings.isBreakable()
						&& !settings.isFixed()) {
					return null;
				}
			}

			// position takes the measurer's end before the null check below.
			newLayout = trimLayout(newLayout, lbc, wrappingWidth, settings.fitsPage());
			position = lbc.getPosition();
			if (newLayout == null) {
				return null;
			}

			// The line's text runs from its start to the break with trailing spaces included;
			// skipWhitespace then moves position to the next word.
			AttributedCharacterIterator itr = text.getIterator(null, lineStart, position);
			skipWhitespace();
			return new TextLayoutElement(newLayout, itr, settings.getLayoutFontRenderContext(), settings, hyphenised);
		}
	}

	/**
	 * When the character just before the break carries NON_BREAKING true and the line holds more
	 * than one character, the text up to that character is measured. Its width then becomes the
	 * limit for a second layout, so the break comes earlier and the marked character moves to the
	 * next line. Otherwise the layout is returned as given.
	 */
	private TextLayout trimLayout(TextLayout originalLayout, LineBreakMeasurer lbc, float wrappingWidth,
			boolean fitsPage) {
		int laidOutEnd = lbc.getPosition();
		if (originalLayout != null) {
			if (laidOutEnd < endIndex) {

				// The shared iterator's index is saved and restored around the attribute lookup.
				int oldIndex = iterator.getIndex();
				iterator.setIndex(laidOutEnd - 1);
				Boolean keepWithNext = (Boolean) iterator.getAttribute(TextAttribute2.NON_BREAKING);
				iterator.setIndex(oldIndex);

				if (Boolean.TRUE.equals(keepWithNext) && position < laidOutEnd - 1) {
					lbc.setPosition(position);
					float trimmedWidth = lbc.nextLayout(wrappingWidth, laidOutEnd - 1, fitsPage).getVisibleAdvance();
					lbc.setPosition(position);
					originalLayout = lbc.nextLayout(trimmedWidth, endIndex, fitsPage);
				}
			}
		}
		return originalLayout;
	}

	/**
	 * Per-character advances and letter spacing from the current position to
	 * the end of the text.
	 */
	private class RunMetrics {

		private float[] advances;
		private float[] spacings;

		public RunMetrics(FontRenderContext frc) {
			spacings = collectSpacing();
			// Both arrays hold one entry per character from position to endIndex, indexed relative
			// to position.
			advances = new float[endIndex - position];
			int start = position;
			int end;
			for (; start < endIndex; start = end) {
				iterator.setIndex(start);
				// Each FONT run gets one glyph vector, and glyph i is taken as the advance of
				// character start+i; every character is expected to carry a FONT attribute.
				end = iterator.getRunLimit(TextAttribute.FONT);
				Font font = (Font) iterator.getAttribute(TextAttribute.FONT);
				boolean justified = (iterator.getAttribute(TextAttribute.JUSTIFICATION) == TextAttribute.JUSTIFICATION_FULL);
				GlyphVector gv = font.createGlyphVector(frc, new AttributedString(iterator, start, end).getIterator());

				for (int i = 0; i < end - start; i++) {
					GlyphMetrics metrics = gv.getGlyphMetrics(i);
					advances[i + (start - position)] = metrics.getAdvance();
					char current = iterator.setIndex(start + i);
					// In fully justified runs, a whitespace character's spacing is reduced by
					// SPACE_SHRINK of its advance, letting spaces squeeze.
					if (justified) {
						if (Character.isWhitespace(current)) {
							spacings[i + (start - position)] -= metrics.getAdvance() * SPACE_SHRINK;
						}
					}
				}
			}
		}

		/**
		 * Sums the advances of the leading characters that, with their letter
		 * spacing, fit in the given width.
		 */
		public float measureFit(float width) {
			float accLen = 0;
			float spacing = 0;
			float ws = 0;

			for (int i = 0; i < advances.length; i++) {
				// A character's spacing is charged only once a later character follows it, and the
				// returned sum leaves spacing out. Example: advances 10,10,10, spacings 2 each and
				// width 33 give 10 and 22 fitting, then 34 failing, so 20 is returned.
				if (accLen + spacing + advances[i] > width) {
					return ws;
				}
				accLen += spacing;

				spacing = spacings[i];
				ws += advances[i];
				accLen += advances[i];
			}
			// When every remaining character fits, 0.1 is added to the full sum of advances.
			return ws + 0.1f;
		}
	}

	/**
	 * Justified path: the measurer breaks at the spacing-free width from RunMetrics, and
	 * buildRunLine rebuilds the line character by character with the spacing added back. position
	 * moves past the break and the following whitespace even when no layout results.
	 */
	private TextBox buildJustifiedLine(LineBreakMeasurer lbc, float wrappingWidth, boolean fitsPage, boolean singleLine,
			boolean allowOverflow, FontRenderContext frc, LayoutSettings settings) {

		RunMetrics runMetrics = new RunMetrics(frc);
		float lineLength = runMetrics.measureFit(wrappingWidth);

		TextLayout newLayout = lbc.nextLayout(lineLength, endIndex, fitsPage);
		int ws = lbc.getPosition();
		TextBox line = null;
		if (newLayout != null) {
			line = buildRunLine(position, ws, frc, settings, runMetrics.spacings);
		}
		position = lbc.getPosition();
		skipWhitespace();

		if (newLayout == null) {
			return null;
		}

		return line;
	}

	private boolean canDisplayCjk(Font font) {
		// Tests whether the font can show the ideograph U+4E00.
		return font.canDisplay((int) '\u4e00');
	}

	/**
	 * Sums the advances of whitespace characters in [start, end), walking FONT runs on a cloned
	 * iterator so the shared one keeps its index. The first character is always skipped. For "a b
	 * c" the two spaces are summed; a single word gives 0, which nextLine treats as not
	 * extendable.
	 */
	private float measureTextWidth(int start, int end, FontRenderContext frc) {

		float w = 0;
		boolean started = false;
		AttributedCharacterIterator clone = (AttributedCharacterIterator) iterator.clone();
		int oldIndex = start;

		while (oldIndex < end) {
			clone.setIndex(oldIndex);
			int nextRunLimit = clone.getRunLimit(TextAttribute.FONT);
			int limit = Math.min(nextRunLimit, end);

			Font font = (Font) clone.getAttribute(TextAttribute.FONT);
			AttributedString str = new AttributedString(clone, oldIndex, limit);
			GlyphVector gv = font.createGlyphVector(frc, str.getIterator());

			for (int i = 0; i < limit - oldIndex; i++) {

				char nextChar = clone.setIndex(i + oldIndex);
				if (!Character.isWhitespace(nextChar) || !started) {
					started = true;
					continue;
				}

				float advance = gv.getGlyphMetrics(i).getAdvance();
				w += advance;
			}
			oldIndex = limit;
		}
		return w;
	}

	/**
	 * Builds one single-character piece per character from start to ws. spacings must be indexed
	 * from start, which holds because buildJustifiedLine passes position. The line height comes
	 * from the largest ascent and the largest descent plus leading.
	 */
	private TextBox buildRunLine(int start, int ws, FontRenderContext frc, LayoutSettings settings, float[] spacings) {
		List<Float> advances = new ArrayList<Float>();
		List<AttributedCharacterIterator> bits = new ArrayList<AttributedCharacterIterator>();
		float ascent = 0;
		float descent = 0;

		for (int i = 0; i < ws - start; i++) {
			AttributedCharacterIterator itr = new AttributedString(iterator, start + i, start + i + 1).getIterator();
			Font font = (Font) itr.getAttribute(TextAttribute.FONT);

			LineMetrics metrics = font.getLineMetrics(itr, itr.getBeginIndex(), itr.getEndIndex(), frc);
			float ascentMetric = metrics.getAscent();
			float leading = metrics.getLeading();
			float descentMetric = metrics.getDescent() + leading;

			// When a font reports no leading, can show CJK and has no "Droid" in its name, its
			// ascent and descent are raised by 30%.
			if (leading == 0 && canDisplayCjk(font) && !font.getName().contains("Droid")) {
				ascentMetric *= 1.3;
				descentMetric *= 1.3;
			}

			ascent = Math.max(ascentMetric, ascent);
			descent = Math.max(descent, descentMetric);

			GlyphVector gv = font.createGlyphVector(frc, itr);
			// Each character's advance is its glyph advance plus that character's spacing.
			float charAdvance = gv.getGlyphMetrics(0).getAdvance() + spacings[i];

			bits.add(itr);
			advances.add(charAdvance);
		}
		return new TextLineBox(bits, advances, ascent, descent, frc, settings);
	}

	private float[] collectSpacing() {
		// One entry per character from position; characters without SPACING keep 0.
		float[] spacings = new float[endIndex - position];
		iterator.setIndex(position);
		for (int i = 0; i < spacings.length; i++) {
			Float spacing = (Float) iterator.getAttribute(TextAttribute2.SPACING);
			if (spacing != null) {
				spacings[i] = (float) spacing;
			}
			iterator.next();
		}
		return spacings;
	}

	private boolean hasSpacing() {
		// Moves the shared iterator's index while scanning.
		iterator.setIndex(position);
		for (; iterator.getIndex() < endIndex; iterator.next()) {
			Float spacing = (Float) iterator.getAttribute(TextAttribute2.SPACING);
			if (spacing != null && spacing != 0) {
				return true;
			}
		}
		return false;
	}

	public boolean hasMoreText() {
		if (position < endIndex) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the next run of non-whitespace characters as a layout. When only whitespace remains,
	 * it sets position to the end and returns null. Throws when no text is left.
	 */
	public TextBox nextWord(LayoutSettings layoutSettings) throws LayoutException {
		if (!hasMoreText()) {
			throw new LayoutException("There are no lines of text available.");
		}
		iterator.setIndex(position);
		// At the end current() returns DONE, which is not whitespace, so the skip stops at
		// endIndex.
		while (Character.isWhitespace(iterator.current())) {
			iterator.next();
		}
		int start = iterator.getIndex();
		int end = start;
		while (!Character.isWhitespace(iterator.current()) && iterator.current() != CharacterIterator.DONE) {
			end++;
			iterator.next();
		}
		if (end <= start) {
			position = end;
			return null;
		}

		AttributedCharacterIterator itr = text.getIterator(null, start, end);
		TextLayout layout = new TextLayout(itr, layoutSettings.getLayoutFontRenderContext());

		position = end;
		return new TextLayoutElement(layout, itr, layoutSettings.getLayoutFontRenderContext(), layoutSettings);
	}

	@Override
	public List<TextBox> readAll(LayoutSettings layoutSettings) throws LayoutException {
		List<TextBox> boxes = new ArrayList<TextBox>();
		while (hasMoreText()) {
			TextBox nextWord = nextWord(layoutSettings);
			if (nextWord != null) {
				boxes.add(nextWord);
			}
		}
		return boxes;
	}

	@Override
	public Either<? extends LayoutItem, LayoutElement> readNext(LayoutSettings settings) throws LayoutException {
		// The Left holds null when no line fits.
		return new Either.Left<LayoutItem, LayoutElement>(nextLine(settings));
	}
}
