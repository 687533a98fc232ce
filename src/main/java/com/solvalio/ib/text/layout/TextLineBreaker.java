package com.solvalio.ib.text.layout;

import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout2.LayoutItem;
import com.solvalio.ib.layout2.TextBox;
import com.solvalio.ib.layout2.TextLayoutElement;
import com.solvalio.ib.layout2.TextLineBox;
import com.solvalio.font2.LineBreakIterator;
import com.solvalio.bb.attributes.TextAttribute2;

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

/**
 * Splits an attributed string into laid-out lines or words, advancing a character position that
 * never moves backwards past the start of the current line.
 */
public class TextLineBreaker implements TextLayoutSource {
	private AttributedString text;
	private AttributedCharacterIterator charIterator;
	private final int endIndex;
	private int position = 0;

	@Override
	public TextLineBreaker clone() {
		return new TextLineBreaker(text, charIterator, position);
	}
	
	private TextLineBreaker(AttributedString text, AttributedCharacterIterator charIterator, int position) {
		this.text = text;
		// The iterator is cloned so the copy can move its own index without disturbing this
		// breaker's iterator.
		this.charIterator = (AttributedCharacterIterator) charIterator.clone();
		endIndex = charIterator.getEndIndex();
		this.position = position;
	}

	public TextLineBreaker(AttributedString str) {
		if (str == null)
			throw new IllegalArgumentException("str can't be null");

		this.text = str;
		charIterator = this.text.getIterator();
		endIndex = charIterator.getEndIndex();
	}

	private LineBreakMeasurer createMeasurer(FontRenderContext frc, int start) {
    	// Measurer that breaks lines with the custom line break iterator
    	LineBreakMeasurer measurer = new LineBreakMeasurer(charIterator, new LineBreakIterator(), frc);
    	measurer.setPosition(start);
		return measurer;
	}

	@Override
	public boolean isExhausted() {
		if (position >= endIndex)
			return true;

		return false;
	}
	
	private void skipWhitespace(){
		// Skips spaces and U+F220 after a line so the next line starts on visible text; stops at
		// DONE because DONE is not a space char.
		char current = charIterator.setIndex(position);
		
		while(Character.isSpaceChar(current) || current == '\uF220'){
			position++;
			current = charIterator.next();
		}
	}

	public TextBox nextLine(LayoutSettings layout) throws LayoutException {
		if (!hasRemainingText())
			throw new LayoutException("There are no lines of text available.");

		int startPos = position;
		float width = layout.getBaselineOffset();
		// A zero or negative width returns null when the next word must fit; otherwise the
		// measurer is asked for a zero-width line, which still yields at least one piece when
		// words need not fit.
		if (width <= 0) {
			if (layout.fitsPage())
				return null;
			else
				width = 0;
		}

		// Break lines as necessary at the given width
		LineBreakMeasurer measurer = createMeasurer(layout.getLayoutFontRenderContext(), position);

		// Lines with extra character spacing are measured glyph by glyph
		if (hasExtraSpacing())
			return nextLayoutElement(measurer, width, layout.fitsPage(), layout.isBreakable(),
					layout.isFixed(), layout.getLayoutFontRenderContext(), layout);

		// Layout the line
		TextLayout layout2 = measurer.nextLayout(width, endIndex, layout.fitsPage());

		// Reject a justified line more than twice the available width when it can't be scaled
		if (layout2 != null && layout2.getAdvance() > 2 * width && layout.isBreakable() && !layout.isFixed())
			return null;

		// Lay the line out again when it breaks right after a non-breaking character
		layout2 = trimTrailingBreak(layout2, measurer, width, layout.fitsPage());
		// The position is advanced even when the layout is null, so the caller sees how far the
		// measurer moved.
		position = measurer.getPosition();
		if (layout2 == null)
			return null;

		// The iterator covers only this line's characters, taken before whitespace skipping moves
		// the position on.
		AttributedCharacterIterator iter = text.getIterator(null, startPos, position);

		// Increment the position to skip any whitespace
		skipWhitespace();

		// Create the layout element
		return new TextLayoutElement(layout2, iter, layout.getLayoutFontRenderContext(), layout);
	}

	/**
	 * When the break falls right after a NON_BREAKING character, the line is measured up to that
	 * character and laid out again at that visible width, so the break moves before it.
	 */
	private TextLayout trimTrailingBreak(TextLayout initialLayout, LineBreakMeasurer measurer, float width,
			boolean justifiedLayout) {
		TextLayout layout = initialLayout;
		if (layout != null) {
			// Look at the last character before the break
			int pos = measurer.getPosition();
			if (pos < endIndex) {
				// The shared iterator's index is saved and restored, because the attribute lookup
				// must not move it.
				int curPos = charIterator.getIndex();
				charIterator.setIndex(pos - 1);
				Boolean nonbreaking = (Boolean) charIterator.getAttribute(TextAttribute2.NON_BREAKING);
				charIterator.setIndex(curPos);

				// If the character is nonbreaking, then measure the string up to, but not including, this character
				if (Boolean.TRUE.equals(nonbreaking) && (position < pos - 1)) {
					measurer.setPosition(position);
					float newWidth = measurer.nextLayout(width, pos - 1, justifiedLayout).getVisibleAdvance();
					measurer.setPosition(position);
					layout = measurer.nextLayout(newWidth, endIndex, justifiedLayout);
				}
			}
		}

		return layout;
	}

	private TextBox nextLayoutElement(LineBreakMeasurer measurer, float width, boolean justifiedLayout,
			boolean ignoreLayout, boolean allowHScaling, FontRenderContext frc, LayoutSettings layout) {
		// Iterate through the string, measuring the precise advances of each character.
		GlyphAdvances advances = new GlyphAdvances(frc);
		// The requested width counts only glyph advances, so the measurer breaks where the spaced
		// text fits the real width.
		float requestedWidth = advances.fitWidth(width);

		TextLayout layout2 = measurer.nextLayout(requestedWidth, endIndex, justifiedLayout);
		int pos = measurer.getPosition();

		TextLineBox lb = null;
		if (layout2 != null)
			lb = createLineBox(position, pos, frc, layout);

		position = measurer.getPosition();

		// Skip the whitespace before the next line
		skipWhitespace();

		// The line box is built before the position moves, because createLineBox reads spacing
		// from the current position.
		return layout2 == null ? null : lb;
	}

	/**
	 * Builds one iterator and one advance per character so each glyph can carry its own extra
	 * spacing; ascent and descent are the largest of any character.
	 */
	private TextLineBox createLineBox(int start, int end, FontRenderContext frc, LayoutSettings layout) {
		List<AttributedCharacterIterator> innerIters = new ArrayList<AttributedCharacterIterator>();
		List<Float> advances = new ArrayList<Float>();
		
		// Extra spacing of each character
		float[] spacing = extraSpacing();
		
		float ascent = 0;
		float descent = 0;
		for (int i = 0; i < (end - start); i++) {
			AttributedCharacterIterator ci = new AttributedString(charIterator, start + i, start + i + 1).getIterator();
			
			Font f = (Font) ci.getAttribute(TextAttribute.FONT);
			LineMetrics lm = f.getLineMetrics(ci, ci.getBeginIndex(), ci.getEndIndex(), frc);
			float a = lm.getAscent();
			float l = lm.getLeading();
			float d = lm.getDescent() + l;
			
			// CJK fonts without leading get a taller ascent and descent, except Droid fonts
			if (l == 0 && canDisplayCjk(f) && !f.getName().contains("Droid")) {
				// Example: ascent 10 and descent 3 become 13 and 3.9.
				a *= 1.3;
				d *= 1.3;
			}

			ascent = Math.max(a, ascent);
			descent = Math.max(descent, d);

			// Get advance
			GlyphVector gv = f.createGlyphVector(frc, ci);
			GlyphMetrics gm = gv.getGlyphMetrics(0);
			// spacing is indexed from the current position, so start must equal position for the
			// indices to line up.
			float advance = gm.getAdvance() + spacing[i];

			innerIters.add(ci);
			advances.add(advance);
		}

		return new TextLineBox(innerIters, advances, ascent, descent, frc, layout);
	}

	private boolean canDisplayCjk(Font f) 
	{
		// U+4E00 is tested as a sample CJK ideograph.
		return f.canDisplay(0x4E00);
	}

	/*
	 * Gets an array of the additional character spacing from the current position.
	 */
	private float[] extraSpacing() {
		// One slot per remaining character; characters without a SPACING attribute keep 0.
		float[] spacing = new float[endIndex - position];

		charIterator.setIndex(position);
		for (int i = 0; i < spacing.length; i++) {
			Float space = (Float) charIterator.getAttribute(TextAttribute2.SPACING);
			if (space != null)
				spacing[i] = space;

			charIterator.next();
		}

		return spacing;
	}

	private boolean hasExtraSpacing() {
		charIterator.setIndex(position);
		while (charIterator.getIndex() < endIndex) {
			Float space = (Float) charIterator.getAttribute(TextAttribute2.SPACING);
			// A spacing of zero is treated the same as no spacing.
			if (space != null && space.floatValue() != 0)
				return true;

			charIterator.next();
		}

		return false;
	}

	public boolean hasRemainingText() {
		if (position < endIndex)
			return true;

		return false;
	}

	public TextBox nextWord(LayoutSettings layout) throws LayoutException {
		if (!hasRemainingText())
			throw new LayoutException("There are no lines of text available.");

		// Strip any leading whitespace
		charIterator.setIndex(position);
		// A word is a run of non-whitespace; DONE is not whitespace, so the leading loop stops at
		// the end of text.
		while (Character.isWhitespace(charIterator.current()))
			charIterator.next();

		// Find the offsets of the next word
		int startPos = charIterator.getIndex();
		int pos = startPos;
		while (!Character.isWhitespace(charIterator.current()) && charIterator.current() != CharacterIterator.DONE) {
			pos++;
			charIterator.next();
		}

		// Only trailing whitespace was left, so the position jumps to the end and null is
		// returned.
		if (pos <= startPos) {
			// We are at the end of the text, so return null
			position = pos;
			return null;
		}

		AttributedCharacterIterator iter = text.getIterator(null, startPos, pos);

		TextLayout layout2 = new TextLayout(iter, layout.getLayoutFontRenderContext());
		position = pos;
		return new TextLayoutElement(layout2, iter, layout.getLayoutFontRenderContext(), layout);
	}

	@Override
	public List<TextBox> readAll(LayoutSettings layout) throws LayoutException {
		List<TextBox> elements = new ArrayList<TextBox>();

		// Words that come back null are dropped, and the loop ends because nextWord always moves
		// the position to the end.
		while (hasRemainingText()) {
			TextBox e = nextWord(layout);
			if (e != null)
				elements.add(e);
		}

		return elements;
	}

	@Override
	public Either<? extends LayoutItem, LayoutElement> readNext(LayoutSettings layout) throws LayoutException {
		return new Either.Left<>(nextLine(layout));
	}
	
	/**
	 * Per-character glyph advances and extra spacing from the current position, indexed from 0 at
	 * that position.
	 */
	private class GlyphAdvances {
		private float[] advances;
		private float[] spacing;
		
		public GlyphAdvances(FontRenderContext frc) {
			spacing = extraSpacing();
			advances = new float[endIndex - position];

			// Measure each run of a single font
			for (int start = position, end; start < endIndex; start = end) {
				charIterator.setIndex(start);
				// Each font run gets one glyph vector; this assumes one glyph per character in the
				// run.
				end = charIterator.getRunLimit(TextAttribute.FONT);
				Font f = (Font) charIterator.getAttribute(TextAttribute.FONT);
				GlyphVector gv = f.createGlyphVector(frc, new AttributedString(charIterator, start, end).getIterator());

				for (int i = 0; i < end - start; i++) {
					GlyphMetrics gm = gv.getGlyphMetrics(i);
					advances[i + (start - position)] = gm.getAdvance();
				}
			}
		}
		
		/**
		 * A character's spacing is only added when another character follows it. Example: advances
		 * 5,5 with spacing 2 need width 12; the result is 10.
		 */
		public float fitWidth(float width) {
			// Sum the glyph advances that fit in the width, counting each character's spacing before the next one
			float requestedWidth = 0;
			float actualWidth = 0;
			float curAdvance = 0;

			for (int i = 0; i < advances.length; i++) {
				if (actualWidth + curAdvance + advances[i] > width)
					return requestedWidth;

				actualWidth = actualWidth + curAdvance + advances[i];
				curAdvance = spacing[i];
				requestedWidth += advances[i];
			}

			// Small extra room when all characters fit
			return requestedWidth + 0.1f;
		}
	}
}
