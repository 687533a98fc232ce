/*
 * Turns one paragraph style into successive Line blocks for a section layout. layoutNext goes
 * through layoutOrSkip to layoutNextLine, which builds a Line, fills it from the shared
 * TextFlowLayout in fillLine and, for hyphenated styles, reshapes it in adjustForBreaks. The
 * flow's position and the finished flag carry state from one call to the next. Whenever a segment
 * taken from the flow is dropped again, rollback is called on the flow. The measure methods derive
 * spacing between neighbouring paragraphs from both styles.
 */
package com.solvalio.ib.layout4;

import com.solvalio.bb.text.EdgeSet;
import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.bb.text.TextSection;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutElement2;
import com.solvalio.layout2.LayoutException;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout.TextLine;
import com.solvalio.ib.layout3.ColumnFlow;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.office.OfficeException;
import com.solvalio.util.LicenseValidator;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.util.List;

/**
 * Handles nested layout, returning individual lines from Paragraph represented
 * by class
 * 
 */
public class ParagraphLayout implements SectionItem {

	private boolean finished;
	private ParagraphStyle settings;

	private TextFlowLayout lineIterator;

	public ParagraphLayout(ParagraphStyle settings) {
		if (settings == null) {
			throw new IllegalArgumentException("p can not be null");
		}
		this.settings = settings;
		finished = false;
		lineIterator = new TextFlowLayout(settings, this);
	}

	private ParagraphLayout() {

	}

	@Override
	public boolean isExhausted() {
		return finished;
	}

	/**
	 * Takes segments until the flow has none, the line collapses or a stop case below hits; a
	 * Right from placeLine is returned at once, otherwise the result is null.
	 */
	private LayoutElement fillLine(Line line) throws OfficeException {
		while (lineIterator.hasMore() && !line.isCollapsed()) {
			Either<Segment2, LayoutElement> segment = lineIterator.placeLine(line);
			if (segment instanceof Either.Right) {
				return segment.right();
			}

			Segment2 segmentL = segment.left();
			// No segment: free space below is consumed by advancing the line and retrying, unless
			// the line fits the height and the added space would take its box height past the
			// descent.
			if (segmentL == null) {
				// PageGrid spacing
				float freeSpace = line.getFreeSpaceBelow();
				if (freeSpace > 0 && (!line.fitsHeight() || !(line.getBoxHeight() + freeSpace > line.getDescent()))) {
					line.advance(freeSpace);
					continue;
				}
				break;
			} else {
				// Zero-height segments: a paragraph end is added and stops the line, one ending in
				// a space is added and stops it at the break below, all others are skipped.
				if (segmentL.getBoxHeight() <= 0) {
					if (segmentL.isLastBreak()) {
						line.addSegment(segmentL);
						break;
					} else if (segmentL.endsWithSpace()) {
						line.addSegment(segmentL);
					} else {
						continue;
					}
				} else if ((segmentL.isBreakOnly() || segmentL.isEmptySpaceSegment()) && lineIterator.hasMore()) {
					line.addSegment(segmentL);
				} else if (line.addSegment(segmentL)) {
					continue;
				} else {
					lineIterator.rollback();
				}
				break;
			}
		}
		return null;
	}

	private float resolveSpacing(LayoutBox pg) {
		float spacing = 0;
		// The box's preceding block, when there is one, measures the spacing; otherwise the
		// first-line indent is used, dropped to 0 in an empty box with auto spacing before.
		Flowable theString = pg.getStyleInfo();
		if (theString != null) {
			spacing = theString.measureLine(this);
		} else {
			spacing = settings.getFirstLineIndent();
			if (pg.hasNoContent() && settings.isAutoSpacingBefore())
				spacing = 0;
		}
		return spacing;
	}

	private LayoutElement adjustForBreaks(Line ret, boolean atPageTop, boolean fitsHeight, boolean split)
			throws OfficeException {
		// No change when the line ended on a break or page break, starts an empty box, or sits in
		// a box that doesn't fit the height while holding at most two segments.
		if (ret.isLastLinePageBreak() || ret.isLastLineBreak() || atPageTop
				|| (!fitsHeight && ret.getSegmentCount() <= 2)) {
			// no adjustment in these cases
		} else if (split) {
			if (ret.getSegmentCount() == 1 && lineIterator.countLines(ret) > 0) {
				// only one segment placed, but more remain
				Either<Segment2, LayoutElement> nextLine = lineIterator.placeLine(ret);
				if (nextLine instanceof Either.Right) {
					return nextLine.right();
				} else {
					ret.appendSegment(nextLine.left());
				}
			}
			if (!lineIterator.hasMore())
				return null;
			int remainingLines = lineIterator.countLines(ret);
			// While the flow counts exactly one line left, that line's segments are appended
			// without a fit check, so no single line is left behind; a Right is returned to the
			// caller.
			while (remainingLines == 1) {
				Either<Segment2, LayoutElement> nextLine = lineIterator.placeLine(ret);
				if (nextLine instanceof Either.Right) {
					return nextLine.right();
				} else {
					ret.appendSegment(nextLine.left());
				}
				remainingLines = lineIterator.countLines(ret);
			}
		} else {
			// widow/orphan control
			if (lineIterator.hasMore()) {
				int remainingLines = lineIterator.countLines(ret);
				// Otherwise segments are handed back one by one, each removal paired with a
				// rollback, while exactly one line would remain and the line still has content.
				while (remainingLines == 1 && !ret.hasNoContent()) {
					ret.removeLastSegment();
					lineIterator.rollback();
					remainingLines = lineIterator.countLines(ret);
				}
			}

			// A line left with one segment while text follows is emptied, which makes
			// layoutNextLine return Left(null).
			if (ret.getSegmentCount() == 1 && lineIterator.hasMore()) {
				ret.clearSegments();
				lineIterator.rollback();
			}
		}

		return null;
	}

	private Either<Line, LayoutElement> layoutNextLine(LayoutBox pg) throws OfficeException {
		// resolve indentation
		float spacing = resolveSpacing(pg);
		Line line = new Line(pg, this, settings, spacing);

		LayoutElement res = fillLine(line);
		if (res != null) {
			return new Either.Right<Line, LayoutElement>(res);
		} else if (settings.isHyphenated()) {
			adjustForBreaks(line, pg.hasNoContent(), pg.fitsHeight(), pg.canSplit());
		}

		// Checked after adjustForBreaks, since that step can roll segments back into the flow.
		if (lineIterator.isExhausted()) {
			finished = true;
		}
		if (line.hasNoContent()) {
			// A justified style whose only run has no paragraphs is marked finished here, so the
			// next layoutOrSkip returns at once.
			if (settings.isJustified()) {
				List<? extends TextSection> r = settings.getRuns();
				if (r.size() == 1 && r.get(0).getParagraphs().isEmpty()) {
					finished = true;
				}
			}
			return new Either.Left<Line, LayoutElement>(null);
		}
		if (finished) {
			// Freezing keeps resetLastLine from finishing the last segment's fragment.
			line.freeze();
		}
		// A paragraph with a hidden mark whose line has zero box width is collapsed to zero used width and
		// height.
		if (line.getBoxWidth() == 0 && this.settings.isParagraphMarkHidden()) {
			line.setUsedWidth(0);
			line.lineHeight = 0;
			line.offsetTop = 0;
		}
		return new Either.Left<Line, LayoutElement>(line);
	}

	/**
	 * Returns spacing before this paragraph given the preceding content block
	 * 
	 * @param flowable
	 *            preceding content block, may be null
	 */
	@Override
	public float measureBelow(Flowable flowable) {
		if (flowable == null) {
			return settings.isAutoSpacingBefore() ? 0 : settings.getFirstLineIndent();
		} else {
			return flowable.measureLine(this);
		}
	}

	/**
	 * Measures spacing between this paragraph and the specified succeeding
	 * paragraph
	 * 
	 * @param succeeding
	 *            paragraph following this one
	 * @return spacing between paragraphs
	 */
	@Override
	public float measureLine(ParagraphLayout succeeding) {
		float v = settings.getLeftIndent();
		float v2 = succeeding.getBaseWidth();
		// With auto spacing, each side becomes 0 when both styles have widow control and the same
		// line spacing rule, stays as is when only the rules differ, and becomes 14 when either
		// style lacks widow control.
		if (settings.isAutoSpacingAfter()) {
			if (settings.isWidowControl() && succeeding.settings.isWidowControl()) {
				if (settings.getLineSpacingRule() == succeeding.settings.getLineSpacingRule()) {
					v = 0;
				}
			} else {
				v = 14;
			}
		}

		if (succeeding.settings.isAutoSpacingBefore()) {
			if (settings.isWidowControl() && succeeding.settings.isWidowControl()) {
				if (settings.getLineSpacingRule() == succeeding.settings.getLineSpacingRule()) {
					v2 = 0;
				}
			} else {
				v2 = 14;
			}
		}

		// The larger side wins rather than the sum, e.g. v = 6 and v2 = 12 give 12.
		float ret = Math.max(v, v2);
		String labelName = succeeding.getLabel();
		// When the successor has this paragraph's name and isContextualSpacing is set, this paragraph's side
		// is subtracted again. In the example above this gives 12 - 6 = 6.
		if (labelName != null && labelName.equals(settings.getName()) && settings.isContextualSpacing()) {
			ret -= v;
		}
		return ret;
	}

	/**
	 * Returns name of style described by this layout
	 * 
	 * @return label name
	 */
	public String getLabel() {
		return settings.getName();
	}

	/**
	 * Returns first line indent of the paragraph
	 * 
	 * @return width
	 */
	public float getBaseWidth() {
		return settings.getFirstLineIndent();
	}

	@Override
	public float measureColumn(ColumnFlow block) {
		return settings.getLeftIndent();
	}

	/**
	 * Returns a text layout of the paragraph text
	 * 
	 * @return text layout
	 * @throws OfficeException
	 */
	public TextLayout createTextLayout(FontRenderContext c) throws OfficeException {
		return new TextLayout(settings.getText().getIterator(), c);
	}

	public Font getFont() {
		try {
			// Only the attribute at the iterator's first character is read; the result is null
			// when it is absent or when reading the text fails and rethrowIfDev returns.
			AttributedCharacterIterator tempIt = settings.getText().getIterator();
			return (Font) tempIt.getAttribute(TextAttribute.FONT);
		} catch (OfficeException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		}
		return null;
	}

	@Override
	public float getHangingIndent() {
		return settings.getFirstLineIndent();
	}

	@Override
	public float getLeftIndent() {
		return settings.getLeftIndent();
	}

	@Override
	public ParagraphLayout clone() {
		ParagraphLayout copy = new ParagraphLayout();
		copy.settings = settings;
		copy.finished = finished;
		try {
			// Settings are shared with the copy; if copy() throws, the trace is printed and the
			// copy's lineIterator stays null.
			copy.lineIterator = this.lineIterator.copy();
		} catch (LayoutException e) {
			e.printStackTrace();
		} catch (DrawException e) {
			e.printStackTrace();
		}
		return copy;
	}

	@Override
	public EdgeSet getBorders() {
		if (settings.isParagraphMarkHidden()) {
			return null;
		} else {
			return settings.getEdges();
		}
	}

	private Either<Line, LayoutElement> layoutOrSkip(LayoutBox pageGrid) throws OfficeException {
		// Produces no line once finished, or for a page-break style when the box fits the height
		// and already holds content.
		if (finished || (isPageBreak() && pageGrid.fitsHeight() && !pageGrid.hasNoContent())) {
			return new Either.Left<Line, LayoutElement>(null);
		}
		return layoutNextLine(pageGrid);
	}

	@Override
	public Either<? extends LayoutBlock, LayoutElement> layoutNext(LayoutBox pageGrid)
			throws OfficeException {
		return layoutOrSkip(pageGrid);
	}

	@Override
	public float measureHeight(LayoutBox pageGridItem) throws LayoutException, DrawException {
		float m = 0;
		Line placeholder = new Line(pageGridItem, this, settings, 0);
		List<TextLine> collected = lineIterator.collectElements(placeholder);
		// Returns the widest box width among the collected elements, 0 when none are collected.
		for (TextLine l : collected) {
			m = Math.max(l.getBoxWidth(), m);
		}
		return m;
	}

	@Override
	public float measureOverflow(LayoutBox box) throws OfficeException {
		ParagraphLayout copy = this.clone();
		// Lays out one line on a clone inside an unbounded box at the origin that reports content,
		// so resolveSpacing keeps the first-line indent and this layout's finished flag is
		// untouched.
		Either<? extends LayoutBlock, LayoutElement> result = copy.layoutNext(new LayoutBox(0, 0, 0, 0, Float.MAX_VALUE,
				Float.MAX_VALUE, box) {

			@Override
			public List<? extends LayoutElement2> getChildren() {
				return null;
			}

			@Override
			public boolean hasNoContent() {
				return false;
			}

			@Override
			public boolean isCollapsed() {
				return false;
			}

			@Override
			public boolean anyMatch(ItemPredicate c) {
				return false;
			}

		});
		if (result.left() != null) {
			LayoutBlock block = result.left();
			if (block instanceof Line) {
				// For a Line this is the largest segments end of its segments' last fragments, not
				// its box height.
				return ((Line) block).maxSegmentHeight();
			} else {
				return block.getBoxWidth();
			}
		} else {
			return 0;
		}
	}

	@Override
	public boolean isFull() {
		return this.settings.isKeepWithNext();
	}

	@Override
	public boolean isSuppressed() {
		List<? extends TextSection> r = settings.getRuns();
		if (!r.isEmpty()) {
			TextSection f = r.get(0);
			// Only the first run is checked; being first or last suppresses the whole paragraph.
			if (f.isLast() || f.isFirst()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public float getRightIndent() {
		return settings.getRightIndent();
	}

	@Override
	public float getSpacing() {
		return settings.getSpaceBefore();
	}

	@Override
	public float getMarginBottom() {
		return settings.getSpaceAfter();
	}

	@Override
	public boolean isPageBreak() {
		return settings.isUnderline();
	}
}
