/*
 * Represents one styled text run placed in a line, backed by an attributed character iterator and
 * a Java TextLayout. The constructors measure ascent, descent, advance and visible advance.
 * splitWords cuts the run into word elements and single-character space items for line breaking,
 * and trimTrailing drops trailing whitespace. Painting fills background colours and then draws the
 * text. The paint-region pass sends hyperlink markers and bookmark labels to a page buffer, and
 * getBorder builds merged underlines. The scanning methods share the iterator and reposition it
 * before reading.
 */
package com.solvalio.ib.layout2;

import com.solvalio.bb.marker.AttributeKey;
import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.attributes.TextAttribute2;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutException;
import com.solvalio.layout2.PageBuffer;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout.MarkerSet;
import com.solvalio.office.OfficeException;
import com.solvalio.graphics.PdfGraphics2D;
import com.solvalio.font2.AttributedTextRenderer;
import com.solvalio.font2.ObjectVisitor;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TextLayoutElement extends TextBox {
	/**
	 * Read and moved by most methods here, so none of them relies on the position another call
	 * left behind.
	 */
	private AttributedCharacterIterator iterator;
	/**
	 * True when the TextLayout is not left-to-right.
	 */
	private boolean rightToLeft;
	private TextLayout layout;

	/**
	 * Passed in by the constructor; word elements built by splitWords get false.
	 */
	private boolean visible = false;

	@Override
	public boolean isVisible() { return visible; }

	/**
	 * Same as the five-argument constructor with the flag off, as for the words of a split run.
	 */
	public TextLayoutElement(TextLayout layout, AttributedCharacterIterator iterator, FontRenderContext fontContext, LayoutSettings c) {
		this(layout, iterator, fontContext, c, false);
	}

	public TextLayoutElement(TextLayout layout, AttributedCharacterIterator iterator, FontRenderContext fontContext, LayoutSettings c, boolean visible) {
		super(0, 0, 0, 0, 0, 0, c);

		this.visible = visible;

		//go through the entire iterator and keep the largest ascent and descent
		int currentIndex = iterator.getBeginIndex();
		char ch;
		iterator.setIndex(currentIndex);

		// When the settings ask for layout metrics, the per-word loop below is skipped entirely; a
		// null settings object always takes the per-word path.
		boolean metricsInitiallySet = c != null && c.useLayoutMetrics();

		if(metricsInitiallySet){ //take the metrics straight from the layout
			this.ascent = layout.getAscent();
			this.descent = layout.getDescent() + layout.getLeading();
		}

		// Walks the text one font run at a time, and within each run one word at a time. Only
		// non-whitespace stretches are measured, so spaces never raise the line height.
		while (!metricsInitiallySet && currentIndex < iterator.getEndIndex()) {
			int seriesIndex = iterator.getRunLimit(TextAttribute.FONT);
			Font font = (Font) iterator.getAttribute(TextAttribute.FONT);

			// Re-syncs the iterator with currentIndex before leading whitespace is skipped.
			ch = iterator.setIndex(currentIndex);//index iterator to start looking for space
			while (Character.isWhitespace(ch) && currentIndex < seriesIndex) {//continue forward until a non-whitespace character is reached
				ch = iterator.next();
				currentIndex++;
			}
			// When only whitespace remains in this font run, currentIndex already equals the run
			// limit, so continue moves on to the next run.
			if (currentIndex == seriesIndex) //only whitespace left in this run
				continue; //go to next series

			// The word ends at the first whitespace or at the font run's limit, whichever comes
			// first, giving the range [currentIndex, nextWordIndex).
			int nextWordIndex = currentIndex + 1; //find the next instance of whitespace
			while (!Character.isWhitespace(ch) && nextWordIndex < seriesIndex) {
				ch = iterator.next();
				nextWordIndex++;
			}

			// Without a font attribute, the whole layout's metrics stand in for the word.
			if (font == null) {
				this.ascent = Math.max(this.ascent, layout.getAscent());
				this.descent = Math.max(this.descent, layout.getDescent() + layout.getLeading());
			} else {
				// A word with ascent 10, descent 3 and leading 1 contributes descent 4. A
				// CJK-capable font whose name lacks "Droid" and that reports no leading, with
				// ascent 10 and descent 3, contributes 13 and 3.9 instead.
				LineMetrics lm = font.getLineMetrics(iterator, currentIndex, nextWordIndex, fontContext);

				float lineSize = lm.getAscent();
				float lineInset = lm.getDescent();
				float lineLead = lm.getLeading(); //additional space between lines

				if (lineLead == 0 && canDisplayCjk(font) && !font.getName().contains("Droid")) { //no leading reported for a CJK font: scale the metrics up instead
					lineSize *= 1.3f;
					lineInset *= 1.3f;
				} else
					lineInset += lineLead;

				this.ascent = Math.max(this.ascent, lineSize);
				this.descent = Math.max(this.descent, lineInset);
			}
			// The next pass starts at the whitespace that ended this word.
			currentIndex = nextWordIndex;
		}

		// The advance includes trailing whitespace, while the visible advance stored in indent
		// excludes it; trimTrailing later copies indent into width.
		this.width = layout.getAdvance();

		this.iterator = iterator;
		this.indent = layout.getVisibleAdvance();
		this.rightToLeft = !layout.isLeftToRight();
		this.fontContext = fontContext;

		// Reported only for a layout of two or more characters whose two measures are both
		// non-positive.
		if (width <= 0 && indent <= 0 && layout.getCharacterCount() > 1)
			LicenseValidator.rethrowIfDev(new RuntimeException("non-empty TextLayout reporting width of <= 0. This may indicate a JVM multithreading bug (not necessarily)."));

		// Sets hidden as soon as any non-whitespace character is found; text made only of
		// whitespace leaves it unchanged.
		ch = iterator.setIndex(iterator.getBeginIndex());
		while (ch != CharacterIterator.DONE) {
			if (!Character.isWhitespace(ch)) {
				hidden = true;
				break;
			}
			ch = iterator.next();
		}

		this.layout = layout;

		// An Integer baseline offset is halved into leading, so 6 becomes 3.
		Object baseline = iterator.getAttribute(TextAttribute2.BASELINE_OFFSET);
		if (baseline instanceof Integer)
			leading = (Integer)baseline / 2f;
	}

	private boolean canDisplayCjk(Font font) {
		return font.canDisplay(0x4E00); //first CJK unified ideograph
	}

	/**
	 * Unlike the other constructors, this one builds its own TextLayout from the iterator and
	 * takes ascent, descent and leading from it directly, with no per-word pass.
	 */
	public TextLayoutElement(AttributedCharacterIterator iterator, FontRenderContext fontContext, LayoutSettings c) {
		super(0, 0, 0, 0, 0, 0, c);
		this.layout = new TextLayout(iterator, fontContext);
		this.ascent = layout.getAscent();
		this.descent = layout.getDescent() + layout.getLeading();

		this.width = layout.getAdvance();
		this.indent = layout.getVisibleAdvance();

		if (width <= 0 && indent <= 0 && layout.getCharacterCount() > 1) {
			LicenseValidator.rethrowIfDev(new RuntimeException(
					"non-empty TextLayout reporting width of <= 0. This may indicate a JVM multithreading bug (not necessarily)"));
		}

		rightToLeft = !layout.isLeftToRight();
		this.iterator = iterator;
		this.fontContext = fontContext;

		// Scans from index 0 rather than from the iterator's begin index.
		char ch = iterator.setIndex(0);
		while (ch != CharacterIterator.DONE) {
			if (!Character.isWhitespace(ch)) {
				hidden = true;
				break;
			}
			ch = iterator.next();
		}
	}

	/**
	 * Splits with the element's current iterator, font context and settings; see the static
	 * overload for the rules.
	 */
	@Override
	public List<? extends LayoutItem> splitWords() {
		return splitWords(iterator, fontContext, context);
	}

	@Override
	public void accept(ContentVisitor visitor) throws OfficeException {
		visitor.visitTextRun(this);
	}

	public AttributedCharacterIterator getIterator() {
		return iterator;
	}

	public void setIterator(AttributedCharacterIterator iterator) {
		this.iterator = iterator;
	}

	@Override
	public void paint(Graphics2D g, float x, float y) throws LayoutException {
		// PDF output goes through the attributed text renderer, and any exception it throws
		// becomes a LayoutException; other graphics draw the same iterator with drawString.
		if (g instanceof PdfGraphics2D) {
			try {
				AttributedTextRenderer.drawAttributedText((PdfGraphics2D) g, iterator, x, y);
			} catch (Exception e) {
				throw new LayoutException("Error drawing string", e);
			}
		} else
			g.drawString(iterator, x, y);
	}

	private void drawAnnotations(PageBuffer pb, float x, float y) {
		// Each bookmark label is placed at its measured offset from x, one element height above y.
		for (Slot slot : getAnnotations()) {
			pb.addFontEntry(slot.marker.getLabel(), x + slot.offset, y - getHeight());
		}
	}

	private void drawDecorations(PageBuffer pb, float x, float y, float units) {
		MarkerSet tm = createFontMetrics();
		// Hyperlink markers are added only when the text holds at least one link.
		if (!tm.isEmpty())
			pb.addDrawItem(tm, x, y, units);
	}

	@Override
	public void paintRegion(PageBuffer pb, float x, float y, float height, float width) {
		// Decorations receive height plus width as their units argument, and annotations are
		// anchored at y plus height.
		drawDecorations(pb, x, y, height + width);

		drawAnnotations(pb, x, y + height);
	}

	/**
	 * The paragraph and line collect the items' combinable decorations through getBorder(); for a
	 * text element these are its underlines.
	 */
	@Override
	public Combinable getBorder() {
		return getHighlights();
	}

	public Combinable getHighlights() {
		// Resets the iterator because the first run boundary is computed from its current
		// position.
		iterator.first();
		int iteratorOffset = iterator.getBeginIndex();
		// Runs break wherever either the underline style or the colour changes, so each line drawn
		// has one colour and one style.
		Set<AttributedCharacterIterator.Attribute> attributeSet = new HashSet<>();
		attributeSet.add(TextAttribute2.UNDERLINE);
		attributeSet.add(TextAttribute.FOREGROUND);

		int runStart = iterator.getRunStart(attributeSet);
		// Highlight shapes take character offsets relative to the layout's start, hence the
		// subtraction of iteratorOffset: with begin index 5, the run 5 to 8 maps to 0 to 3.
		TextLayout layout = new TextLayout(iterator, fontContext);
		int iteratorEnd = iterator.getEndIndex();

		Combinable combinedLines = null;
		while (runStart < iteratorEnd) {
			// The iterator is repositioned on each pass because gathering the run's text below
			// moves it forward.
			iterator.setIndex(runStart);
			int runLimit = iterator.getRunLimit(attributeSet);

			if (runStart < runLimit) {
				iterator.setIndex(runStart);
				Color foreground = (Color) iterator.getAttribute(TextAttribute.FOREGROUND);

				Integer underlineStyle = (Integer) iterator.getAttribute(TextAttribute2.UNDERLINE);
				Combinable.LineSpacing spacing = Combinable.LineSpacing.Single;
				// Style TWO selects a double line; any other non-null style draws a single one.
				if (underlineStyle == TextAttribute2.TWO)
					spacing = Combinable.LineSpacing.Double;

				iterator.setIndex(runStart);

				if (underlineStyle != null) {
					Shape underlineShape = layout.getLogicalHighlightShape(runStart - iteratorOffset, runLimit - iteratorOffset);
					Rectangle2D bounds = underlineShape.getBounds2D();

					float x = (float) (getLeft() + bounds.getX());

					// The default position and the 0.5 thickness apply only when the run has no
					// font attribute. Otherwise the font's underline offset and thickness for the
					// run's own text replace them.
					float y = getDescentHeight() + layout.getDescent();
					float thick = 0.5f;

					Font font = (Font) iterator.getAttribute(TextAttribute.FONT);
					if (font != null) {
						StringBuilder builder = new StringBuilder();
						for (int i = runStart; i < runLimit; i++) {
							builder.append(iterator.current());
							iterator.next();
						}
						LineMetrics lm = font.getLineMetrics(builder.toString(), fontContext);

						y = lm.getUnderlineOffset() + getDescentHeight();
						thick = lm.getUnderlineThickness();
					}

					float lineWidth = (float) bounds.getWidth();

					//a single line for the entire element when the run covers all of it
					if (runStart == iterator.getBeginIndex() && runLimit == iterator.getEndIndex()) {
						// Here x and width ignore the highlight shape and use the element's left
						// and full advance, so trailing spaces are underlined too.
						x = getLeft();
						lineWidth = layout.getAdvance();
					}

					Combinable line = new LineBorder(foreground, thick, spacing, x, y, lineWidth);

					// Lines are merged in run order; the result is null when no run is underlined.
					if(combinedLines == null)
						combinedLines = line;
					else
						combinedLines = combinedLines.merge(line);
				}
			}

			runStart = runLimit;
		}
		return combinedLines;
	}

	/**
	 * Fills in the background with highlighted-color for text that has highlight.
	 */
	public void fillBackground(Graphics2D g, float x, float y, float units, float max) {
		iterator.first();
		int iteratorOffset = iterator.getBeginIndex();

		// Uses the same run walk as getHighlights, keyed only on the background colour.
		int runStart = iterator.getRunStart(TextAttribute.BACKGROUND);
		TextLayout layout = new TextLayout(iterator, fontContext);
		int iteratorEnd = iterator.getEndIndex();

		while (runStart < iteratorEnd) {
			iterator.setIndex(runStart);
			int runLimit = iterator.getRunLimit(TextAttribute.BACKGROUND);

			if (runStart < runLimit) {
				iterator.setIndex(runStart);
				Color backgroundColor = (Color) iterator.getAttribute(TextAttribute.BACKGROUND);
				if (backgroundColor != null) {
					Shape aShape = layout.getLogicalHighlightShape(runStart - iteratorOffset, runLimit - iteratorOffset);
					Rectangle2D bounds = aShape.getBounds2D();
					g.setColor(backgroundColor);
					// A run that covers the whole element fills the element width. A partial run
					// fills its highlight shape's width, offset by x. Every fill spans units plus
					// max in height, starting from y.
					if (runStart == iterator.getBeginIndex() && runLimit == iterator.getEndIndex())
						bounds.setRect(x, y, getWidth(), units + max);
					else
						bounds.setRect(bounds.getX() + x, y, bounds.getWidth(), units + max);
					// Edges are widened to whole pixels: x 10.4 with width 20.2 fills from 10 with
					// width 21.
					g.fillRect((int) Math.floor((float)bounds.getX()), (int) Math.floor(y),
							(int) Math.ceil((float) bounds.getWidth()), (int) Math.ceil(units + max));
				}
			}

			runStart = runLimit;
		}
	}

	@Override
	public void setText(String newString) {
		if ((newString == null) || newString.length() == 0)
			throw new IllegalArgumentException("string must be non-empty: " + newString);

		iterator.first();
		// The new text takes the first character's attributes over its whole length, so mixed
		// styling is flattened to one style.
		Map attr = iterator.getAttributes();

		AttributedString as = new AttributedString(newString);
		as.addAttributes(attr, 0, newString.length());

		this.iterator = as.getIterator();
		TextLayout layout2 = new TextLayout(this.iterator, fontContext);
		this.ascent = layout2.getAscent();
		this.descent = layout2.getDescent() + layout2.getLeading();
		this.width = layout2.getAdvance();
		// Here indent takes the width of the layout bounds rather than the visible advance the
		// constructors use.
		this.indent =  (float) layout2.getBounds().getWidth();
	}

	/**
	 * Truncates the length of the underlying text run.
	 *
	 * @param length
	 *            the desired length of the text
	 */
	private void truncate(int length) {
		// A length below 1, or at least the current length, leaves the text untouched; for "ab  ",
		// a length of 2 keeps "ab" along with its attributes.
		if (length < 1)
			return;

		if (length >= (iterator.getEndIndex() - iterator.getBeginIndex()))
			return;

		iterator = new AttributedString(iterator, iterator.getBeginIndex(), iterator.getBeginIndex() + length).getIterator();
	}

	@Override
	public String toString() {
		try {
			// Works on a clone so that building the string does not move the shared iterator.
			AttributedCharacterIterator cloneIterator = (AttributedCharacterIterator) iterator.clone();
			cloneIterator.setIndex(cloneIterator.getBeginIndex());

			char currentChar = cloneIterator.current();
			StringBuffer strBuf = new StringBuffer();

			while (currentChar != CharacterIterator.DONE) {
				strBuf.append(currentChar);
				currentChar = cloneIterator.next();
			}

			return strBuf.toString();
		} catch (Throwable throwable) {
			// rethrowUnchecked rethrows the original throwable unchanged, letting checked
			// exceptions escape without a throws clause.
			throw rethrowUnchecked(throwable);
		}
	}

	@Override
	public boolean hasContent() {
		// The caller's iterator position is saved here and restored on both return paths.
		int index = iterator.getIndex();
		char c = iterator.first();
		while (c != CharacterIterator.DONE) {
			if (!Character.isWhitespace(c)) {
				iterator.setIndex(index);
				return true;
			}
			c = iterator.next();
		}
		iterator.setIndex(index);
		return false;
	}

	@Override
	protected MarkerSet createFontMetrics() {
		MarkerSet metrics = new MarkerSet();
		iterator.setIndex(iterator.getBeginIndex());
		float x = 0;
		// Walks the text one hyperlink run at a time, measuring each run with its own TextLayout
		// and adding its advance to x, so x is the start offset of the current run within the
		// element.
		for (int p0 = iterator.getBeginIndex(); p0 < iterator.getEndIndex();) {
			int p1 = iterator.getRunStart(AttributeKey.HYPERLINK);

			if (p1 >= iterator.getEndIndex())
				break;

			if (p1 > p0) {
				TextLayout layout = new TextLayout(new AttributedString(iterator, p0, p1).getIterator(), fontContext);
				x += layout.getAdvance();
			}

			int p2 = iterator.getRunLimit(AttributeKey.HYPERLINK);
			TextMarker mark = (TextMarker) iterator.getAttribute(AttributeKey.HYPERLINK);
			float width;
			TextLayout layout;

			// Only runs carrying a TextMarker are recorded, with their start and width: after a
			// "go " 20 wide, a link 30 wide is added at 20 with width 30.
			if (mark != null) {
				layout = new TextLayout(new AttributedString(iterator, p1, p2).getIterator(), fontContext);

				width = layout.getAdvance();
				metrics.add(x, width, mark);
				x += width;
			} else {
				layout = new TextLayout(new AttributedString(iterator, p1, p2).getIterator(), fontContext);
				x += layout.getAdvance();
			}

			p0 = p2;
			// The next run begins where this one ended.
			iterator.setIndex(p2);
		}
		return metrics;
	}

	/**
	 * Collects one slot per bookmark, placed at the advance of the text before the character that
	 * carries it.
	 */
	private List<Slot> getAnnotations() {
		List<Slot> list = new ArrayList<>();
		iterator.setIndex(iterator.getBeginIndex());

		int i0 = iterator.getIndex();
		float w = 0;
		while (iterator.current() != CharacterIterator.DONE) {
			List<NamedMarker> marks;
			// Steps forward to the next character whose bookmark attribute is a list, or to the
			// end of the text.
			while (true) {
				marks = (List<NamedMarker>) iterator.getAttribute(AttributeKey.BOOKMARK);
				if (marks != null)
					break;
				if (iterator.next() == CharacterIterator.DONE)
					break;
			}

			if (marks == null)
				break;

			int i1 = iterator.getIndex();
			if (i0 < i1) {
				// Adds the width from the previous bookmark position to this one, so w accumulates
				// from the start of the text.
				w += new TextLayout(new AttributedString(iterator, i0, i1).getIterator(), fontContext).getAdvance();
			}

			for (NamedMarker m : marks) {
				Slot c = new TextBox.Slot(m, w);
				list.add(c);
			}
			i0 = i1;
			// Moves past the bookmarked character so the search resumes after it.
			iterator.next();
		}

		return list;
	}

	/**
	 * Word runs become TextLayoutElement items, and each whitespace character becomes its own
	 * SpaceItem: "ab  c" yields the word ab, two spaces, then the word c.
	 */
	public static List<? extends LayoutItem> splitWords(AttributedCharacterIterator aci, FontRenderContext cachedFontRenderContext, LayoutSettings context) {
		List<LayoutItem> splitList = new ArrayList<>();
		int i;
		// The index jumps to i + 1, past the whitespace character already handled at i.
		for (int characterIndex = aci.getBeginIndex(); characterIndex < aci.getEndIndex(); characterIndex = i + 1) {
			i = characterIndex;
			char c = aci.setIndex(i);
			while (c != CharacterIterator.DONE && !Character.isWhitespace(c)) {
				c = aci.next();
				i++;
			}
			if (i > characterIndex) {
				AttributedString pretrimString = new AttributedString(aci, characterIndex, i);
				AttributedCharacterIterator wordIterator = pretrimString.getIterator();
				TextLayout layout = new TextLayout(wordIterator, cachedFontRenderContext);

				splitList.add(new TextLayoutElement(layout, wordIterator, cachedFontRenderContext, context, false));

				// Puts the iterator back at the word's end after the word has been copied out of
				// it.
				aci.setIndex(i);
			}

			// At the end of the text c is DONE, which is not whitespace, so no space item is
			// added.
			if (Character.isWhitespace(c)) {
				Font font = (Font) aci.getAttribute(TextAttribute.FONT);
				if (font != null) {
					// The space's font is derived with style 0, the plain style, so a bold or
					// italic space is measured as a plain one.
					font = font.deriveFont(0);
				}

				AttributedString spaceString = new AttributedString(aci, i, i + 1);
				spaceString.addAttribute(TextAttribute.FONT, font);

				AttributedCharacterIterator spaceIterator = spaceString.getIterator();
				TextLayout layout = new TextLayout(spaceIterator, cachedFontRenderContext);
				splitList.add(new SpaceItem(layout, spaceIterator, cachedFontRenderContext, context));
			}
		}
		return splitList;
	}

	/**
	 * Drops trailing whitespace unless the text is entirely whitespace, and in every case sets
	 * width to the visible advance.
	 */
	public void trimTrailing(boolean startOfLine) {
		String textStr = toString();
		if (textStr.length() > 0) {
			int j = textStr.length();
			while (j > 0 && Character.isWhitespace(textStr.charAt(j - 1)))
				j--;

			if (j > 0 && j < textStr.length()) // only crop whitespace on the right side
				this.truncate(j);
		}
		width = indent;
	}

	@Override
	public void paint(Graphics2D g) throws LayoutException {
		// The background runs from 0 to the settings' height, because units plus max adds back to
		// context.getHeight(); the text baseline sits at the descent height less the leading
		// offset.
		fillBackground(g, 0, 0, getDescentHeight(), context.getHeight() - getDescentHeight());
		paint(g, 0, getDescentHeight() - getLeadingOffset());
	}

	@Override
	public float getDescentValue() {
		return context.getDescent();
	}

	@Override
	public float getDescentHeight() {
		return context.getTextTop();
	}

	public boolean isRightToLeft() {
		return rightToLeft;
	}

	@Override
	public void accept(ObjectVisitor visitor) {
		visitor.visit(this);
	}

	public TextLayout getLayout(){ return layout; }

	/**
	 * The cast to T is unchecked, so the throwable leaves exactly as it was caught.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T)t;
	}
}
