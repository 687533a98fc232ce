/*
 * Lays out a paragraph's runs into lines, one Line at a time. A LayoutCursor walks the per-run
 * FontContext layouts supplied by ElementCursor and keeps a stack of saved positions. placeLine
 * pushes a position before each attempt and rollback pops it, so a rejected attempt leaves the
 * cursor where it was. The first line goes through layoutFrame, which applies the first-line
 * indent and can prepend an aligned text box, and later lines go through layoutBlock; both fill
 * the line's clip regions and stop early with a right result when a run yields a LayoutElement.
 * countLines measures without moving the cursor.
 */
package com.solvalio.ib.layout4;

import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.bb.text.TextBlockSource;
import com.solvalio.bb.text.TextSection;
import com.solvalio.font2.FontResolver;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.FrameBounds;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout.FontContext;
import com.solvalio.ib.layout.TextLine;
import com.solvalio.ib.layout2.AlignedBox;
import com.solvalio.ib.layout2.TextBox;
import com.solvalio.ib.layout2.TextLayoutElement;
import com.solvalio.office.OfficeException;

import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class TextFlowLayout {
	/**
	 * Shared by placeLine, countLines, hasMore and isExhausted; copy gives a new instance its own
	 * cursor and saved states.
	 */
	LayoutCursor cursor;
	ParagraphStyle section;
	ParagraphLayout state;

	TextFlowLayout(ParagraphStyle para, ParagraphLayout s) {
		state = s;
		section = para;

		cursor = new LayoutCursor(new ElementCursor(para.getRuns()));
	}

	/** Counts the elements that lay out on this line before the first visible one */
	public int countLines(Line line) throws DrawException, LayoutException {
		Rectangle2D bounds = line.getBounds();

		// Saved here and restored before returning, so counting never moves the cursor.
		cursor.pushState();
		float right = section.getSpaceAfter();
		float left = section.getRightIndent();

		float tx = (float) (bounds.getMinX() + left);
		float ax = (float) (bounds.getWidth() - left - right);

		Rectangle2D.Float subFrame = new Rectangle2D.Float(tx, line.getBottomY(), ax, line.getDescent());

		int shifted = 0;
		while(cursor.hasNextElement()) {
			Segment2 next = new Segment2(line, section, ax, state);
			Either<TextLine, LayoutElement> result = cursor.layoutElement(next, subFrame, true);
			// Counting stops at the first null fragment or the first fragment without content; for
			// example, two fragments with content followed by an empty one give 2.
			if(result.left() == null) {
				break; // out of space on column
			}

			// did we find any visible elements after this marginal?
			if(result.left().hasNoContent()) {
				break;
			} else {
				shifted++;
			}
		}

		cursor.popState();

		return shifted;
	}

	public Either<Segment2, LayoutElement> placeLine(Line line) throws OfficeException {
		float minColWidth = 0;
		Either<Segment2, LayoutElement> nx = null;
		boolean fixed = false;

		// we can get widen here in steps if we have frames in our way
		do {
			// Each pass lays out columns with the current minimum width, which starts at 0 and is
			// later set to the previous pass's minimum height; the loop ends once that value
			// passes the line's parent bottom.
			line.layoutColumns(minColWidth);
			float minHeight = (float) line.getColumnHeight() + 0.01f; // tiny fudge factor

			// With no column width and no room for the column height, nx is null and ends up as
			// Left(null) below.
			if(line.getColumnsWidth() <= 0 && line.fitsHeight(minHeight) == false) { // stop...
				nx = null;
				break;
			}

			// One state is pushed per pass: a rejected pass pops it with rollback before retrying,
			// while an accepted pass leaves it on the stack.
			cursor.pushState();

			// the first line is laid out with the first-line indent
			Either<Segment2, LayoutElement> frame = null;
			if(cursor.isFirst()) {
				frame =	layoutFrame(line);
			} else {
				frame =	layoutBlock(line);
			}

			// did we run into a linked element block thing..
			if(frame instanceof Either.Right) {
				return frame;
			}
			nx = frame;
			Segment2 curSeg = frame.left();

			// A pass is accepted when nothing was laid out (the state is rolled back first), when
			// the segment is no taller than the column height plus 0.01, or when fitsWidth holds
			// for its height.
			if(curSeg == null || curSeg.getBoxHeight() <= minHeight || fitsWidth(line, curSeg.getBoxHeight())) {
				if(curSeg == null) {
					rollback();
				}
				break;
			}

			if(curSeg.isEmptySpaceSegment()) {
				break;

			} else if(curSeg.isBreakOnly()) {
				break;
			}

			// Once the column height passes the parent bottom the segment is kept and marked
			// fixed, so its floats are not split out below.
			if(minHeight > line.getParentBottom()) {
				fixed = true;
				break;
			}

			rollback();

			// try again with a greater minColWidth
			minColWidth = minHeight;
		} while(minColWidth <= line.getParentBottom()); // we're just dealing with having to adjust the column width in steps

		if(nx == null) {
			nx = new Either.Left<>(null);
		}

		// Floats collected by the first segment: all but the last are added to the line as blocks,
		// and the last is returned on the right for the caller to place; three floats add two and
		// return the third.
		Segment2 firstSegment = nx.left();
		if(firstSegment != null && !fixed) {
			List<LayoutElement> floats = firstSegment.collectParts();
			if(!floats.isEmpty()) {
				for(int i = 0; i < floats.size() - 1; i++) {
					line.addBlock(floats.get(i));
				}

				return new Either.Right<>(floats.get(floats.size() - 1));

			}
		}

		// Fragments are aligned with the last-line flag set when the cursor has no more elements;
		// right-to-left sections also trim their last fragment.
		applyDirection(nx.left());
		if(section.isRtl()) {
			finishLine(nx.left());
		}

		return nx;
	}

	/**
	 * True only when the line does not fit with its default height but does fit the given height.
	 */
	private static boolean fitsWidth(Line line, float minHeight) {
		if(line.fitsHeight() == false && (line.fitsHeight(minHeight))) {
			return true;
		}

		return false;
	}

	private void finishLine(Segment2 segment) {
		if(segment == null) {
			return;
		}

		segment.trimLastFragment();
	}

	private void applyDirection(Segment2 segment) {
		if(segment == null) {
			return;
		}

		segment.alignFragments(!hasMore());
	}

	public boolean hasMore() {
		return cursor.hasNextElement();
	}

	private Either<Segment2, LayoutElement> layoutBlock(Line line) throws DrawException, LayoutException {
		Segment2 segment = line.newSegment();

		float indent = section.getRightIndent();
		float spacing = section.getSpaceAfter();

		// The line's ascent less the right indent and the space after becomes the width given to
		// the segment.
		float segmentHeight = line.getAscent() - (indent + spacing);
		// getRight() reads the right edge of the box, so the edge it moves is set with setRight.
		if(line.isHidden()) {
			segment.setRight(segment.getRight() - indent);
			segment.setLeft(segment.getLeft() + spacing);
		} else {
			segment.setRight(segment.getRight() - spacing); // adjust for text spacing rules
			segment.setLeft(segment.getLeft() + indent);
		}
		segment.setWidth(segmentHeight);

		List<FrameBounds> intervals = segment.getClipRegions();
		for(Iterator<FrameBounds> iter = intervals.iterator(); iter.hasNext();) {
			FrameBounds column = iter.next();

			// A region is used only when it is wider than 10 or the line fits its height, and then
			// only if it is not marked fitsPage, all fragments are flagged, or another region
			// follows. The last-block flag is true only for the final region.
			if(column.bounds.getWidth() > 10 || line.fitsHeight((float) column.bounds.getHeight())) {
				if(column.fitsPage == false || segment.allFragmentsFlagged() || iter.hasNext()) {
					Either<TextLine, LayoutElement> layoutElement = cursor.layoutElement(segment, column.bounds, !iter.hasNext());
					// A LayoutElement from a run ends the line at once, and fragments already
					// added to this segment are dropped with it.
					if(layoutElement instanceof Either.Right) {
						return new Either.Right<>(layoutElement.right());
					}

					TextLine frag = layoutElement.left();
					if(frag != null) {
						segment.addFragment(frag);
					}
				}
			}
		}

		// A segment flagged by hasNoContent is dropped and reported as null.
		if(segment.hasNoContent()) {
			segment = null;
		}

		return new Either.Left<>(segment);
	}

	private AlignedBox createTextBox(Segment2 segment, Rectangle2D bounds) {
		// A non-empty alignment source becomes a TextLayout after font fallback and is wrapped
		// with its style, the space before and the section font; otherwise the box has no text and
		// sits at the region's x.
		TextBlockSource align = section.getAlignment();

		TextBox box = null;
		AlignedBox txBox = null;
		if(align.isEmpty() == false) {
			AttributedString string = align.getText();
			FontResolver.applyFontFallback(string);
			AttributedCharacterIterator iterator = string.getIterator();

			TextLayout layout = new TextLayout(iterator, segment.getLayoutFontRenderContext());
			box = new TextLayoutElement(layout, iterator, segment.getLayoutFontRenderContext(), null);

			txBox = new AlignedBox(box, align.getStyle(), section.getSpaceBefore(), section.getFont());
			box.setContext(txBox);

		} else {
			txBox = new AlignedBox(null, null, (float) bounds.getX(), section.getFont());
		}

		return txBox;
	}

	/** Lays out the first line of the paragraph with its first-line indent **/
	private Either<Segment2, LayoutElement> layoutFrame(Line line) throws DrawException, LayoutException {
		Segment2 segment = line.newSegment();
		segment.setLocked(true);

		float indent = section.getSpaceBefore();
		float ember = section.getRightIndent();
		float spacing = section.getSpaceAfter();

		float picasso = line.getAscent();

		// if negative hanging indent
		if(indent < 0) {
			// With a negative space before, a hidden line moves its right edge outward by that
			// amount, and any other line has its left edge set to that value.
			if(line.isHidden()) {
				segment.setRight(segment.getRight() - indent);
			} else {
				segment.setLeft(indent);
			}
		}

		if(line.isHidden()) {
			segment.setLeft(segment.getLeft() + spacing);
		} else {
			segment.setRight(segment.getRight() - spacing); // adjust for text spacing rules
		}

		float space = segment.getRight() - segment.getLeft();
		segment.setIndent(indent);
		segment.setWidth(space);

		List<FrameBounds> intervals = segment.getClipRegions();

		if(section.isRightToLeft()) {
			// When isRightToLeft is set, regions are visited in reverse order.
			Collections.reverse(intervals);
		}

		boolean first = false; // whether the text box has been placed
		for(Iterator<FrameBounds> iter = intervals.iterator(); iter.hasNext();) {
			FrameBounds column = iter.next();

			// Once all fragments are flagged, each region's bounds are first cut by the first-line
			// indent.
			if(column.fitsPage == false || segment.allFragmentsFlagged() || iter.hasNext()) {
				if(segment.allFragmentsFlagged()) {
					if(line.isHidden()) {
						// Hidden line: the region ending at the segment's right edge loses the
						// whole indent from its right side; any other region loses the indent less
						// the right indent, when that difference is positive.
						if(column.bounds.getMaxX() == segment.getRight()) {
							if(indent > 0) {
								double left = column.bounds.getX();
								double right = column.bounds.getMaxX();
								double y = column.bounds.getY();
								double h = column.bounds.getHeight();

								column.bounds.setFrame(left, y, right - indent - left, h);
							}
						} else if(indent > ember) {
							double left = column.bounds.getX();
							double right = column.bounds.getMaxX();
							double y = column.bounds.getY();
							double h = column.bounds.getHeight();

							column.bounds.setFrame(left, y, right - (indent - ember) - left, h);
						}
					} else {
						// Visible line: a region starting at x 0 moves its left edge by the whole
						// indent (indent 20 on 0..200 gives 20..200), while one starting elsewhere
						// moves by the indent less the right indent (30 less 10 moves it by 20).
						if(column.bounds.getX() != 0) {
							if(indent > ember) {
								double left = column.bounds.getX();
								double right = column.bounds.getMaxX();
								double y = column.bounds.getY();
								double h = column.bounds.getHeight();

								left += (indent - ember);
								column.bounds.setFrame(left, y, right - left, h);
							}
						} else {
							if(indent > 0) {
								double left = column.bounds.getX();
								double right = column.bounds.getMaxX();
								double y = column.bounds.getY();
								double h = column.bounds.getHeight();

								left += indent;
								column.bounds.setFrame(left, y, right - left, h);
							}
						}
					}
				}

				// Here a narrow region is still used when it is the final one and the line fits
				// its height.
				if(column.bounds.getWidth() > 10 || (line.fitsHeight((float) column.bounds.getHeight()) && iter.hasNext() == false)) {
					Either<TextLine, LayoutElement> layoutElement = null;

					boolean aligned = false;

					// Only the first usable region gets the aligned text box, and only under widow
					// control while the cursor is not filled.
					if(first == false && section.isWidowControl() && cursor.isFilled() == false) {
						AlignedBox txBox = createTextBox(segment, column.bounds);
						// A box wider than the region is skipped when the line cannot fit the
						// region's height; first stays false, so the next region tries again.
						if(txBox.getAdvance() > column.bounds.getWidth() && line.fitsHeight((float) column.bounds.getHeight()) == false) {
							continue;

						} else {
							first = true;
							layoutElement = cursor.layoutElement(txBox, segment, column.bounds, !iter.hasNext());
						}

					} else {
						layoutElement = cursor.layoutElement(segment, column.bounds, !iter.hasNext());
					}

					if(layoutElement instanceof Either.Right) {
						return new Either.Right<>(layoutElement.right());
					}

					TextLine frag = layoutElement.left();
					if(frag != null) {
						segment.addFragment(frag);
					}
				}
			}
		}

		if(segment.hasNoContent()) {
			segment = null;
		}

		return new Either.Left<>(segment);
	}

	public void rollback() {
		cursor.popState();
	}

	public TextFlowLayout copy() throws LayoutException, DrawException {
		// The constructor builds a cursor that starts at the first run; it is replaced here by a
		// copy of this cursor together with its saved states.
		TextFlowLayout lc = new TextFlowLayout(section, state);
		lc.cursor = cursor.copy();

		return lc;
	}

	/** Lays out all runs as lines, the first one with the first-line indent **/
	public List<TextLine> collectElements(Line line) throws LayoutException, DrawException {
		// A separate cursor starting at the first run, so the layout cursor and its saved states
		// are not touched.
		ElementCursor c = new ElementCursor(section.getRuns());
		List<TextLine> lines = new ArrayList<TextLine>();

		// indent the first one by its settings
		FontContext t = c.next();

		float lx = section.getSpaceBefore();
		float rx = section.getRightIndent();

		// The first run gets the space before on the left and the right indent on the right; later
		// runs use the right indent on both sides.
		List<TextLine> bull = t.createLines(lx, rx, line);

		lines.addAll(bull);

		while(c.hasNext()) {
			t = c.next();

			List<TextLine> layoutLines = t.createLines(rx, rx, line);
			lines.addAll(layoutLines);
		}

		return lines;
	}

	public boolean isExhausted() {
		return cursor.isAtEnd();
	}

	/** Cursor over the run layouts with a stack of saved states **/
	private class LayoutCursor {
		ElementCursor source;
		FontContext element;
		private ArrayList<LayoutCursor> stack = new ArrayList<LayoutCursor>();
		/**
		 * Starts true and is cleared by a layout call made while the current element is neither
		 * first nor last.
		 */
		private boolean first = true;

		private LayoutCursor(ElementCursor source, FontContext element, boolean first) {
			this.source = source;
			this.element = element;
			this.first = first;
		}

		/**
		 * The snapshot copies both the element and the run iterator, so later layout on this
		 * cursor does not change it; the snapshot's own stack starts empty.
		 */
		private LayoutCursor copyCursor() {
			FontContext copy = element.copy();
			ElementCursor ec = source.copy();
			LayoutCursor lc = new LayoutCursor(ec, copy, first);

			return lc;
		}

		/**
		 * Each saved state is also copied, so rolling back the copy leaves this cursor and its
		 * stack unchanged.
		 */
		public LayoutCursor copy() {
			LayoutCursor copy = copyCursor();

			for(LayoutCursor c: stack) {
				copy.stack.add(c.copyCursor());
			}

			return copy;
		}

		/**
		 * Keeps the current element while it has content left, otherwise pulls runs until one has
		 * content, and returns false when the runs are used up. hasNextElement and isFilled both
		 * call it, so asking them can move on to the next run.
		 */
		private boolean advance() {
			if(element != null) {
				if(element.hasRemaining()) {
					return true;
				}
			}

			// we need to go to next
			while(source.hasNext()) {
				element = source.next();
				if(element.hasRemaining()) {
					return true;
				}
			}

			return false;
		}

		LayoutCursor(ElementCursor source) {
			this.source = source;
			advance();
		}

		/** Lays out the current element inside this segment **/
		Either<TextLine, LayoutElement> layoutElement(AlignedBox box, Segment2 segment, Rectangle2D bounds, boolean lastBlock) throws DrawException, LayoutException {
			if(advance()) {
				if(isFilled() == false) {
					first = false;
				}
				return element.measureAligned(box, segment, bounds, lastBlock);
			} else {
				return new Either.Left<>(null);
			}
		}

		/**
		 * Nothing is saved while no element is current, and popState on an empty stack changes
		 * nothing, so in that case a push and a pop need not pair up.
		 */
		void pushState() {
			if(element != null) {
				stack.add(copyCursor());
			}
		}

		void popState() {
			if(!stack.isEmpty()) {
				LayoutCursor lc = stack.remove(stack.size() - 1);
				element = lc.element;
				source = lc.source;
				first = lc.first;
			}
		}

		public boolean hasNextElement() {
			return advance();
		}

		public boolean isAtEnd() {
			return !hasNextElement();
		}

		public boolean isFilled() {
			if(advance()) {
				// Filled means the current element reports itself as first or last, and while that
				// holds the layout calls leave the first flag set.
				return element.isFirst() || element.isLast();
			}
			return false;
		}

		public boolean isFirst() {
			return first;
		}

		Either<TextLine, LayoutElement> layoutElement(Segment2 segment, Rectangle2D bounds, boolean lastBlock) throws DrawException, LayoutException {
			if(advance()) {
				if(isFilled() == false) {
					first = false;
				}
				return element.measureSegment(segment, bounds, lastBlock);

			} else {
				return new Either.Left<>(null);
			}
		}
	}

	/** Iterates the layouts of the paragraph's runs **/
	private class ElementCursor implements Iterator<FontContext> {

		private ListIterator<? extends TextSection> sourceIterator;
		private List<? extends TextSection> sources;
		/**
		 * Holds the layout of the run the iterator returned last; hasNext is true while it is
		 * non-null, and next returns it and moves one run ahead.
		 */
		private FontContext current;

		public ElementCursor(List<? extends TextSection> rx) {
			sources = rx;
			sourceIterator = rx.listIterator();

			advance();
		}

		private ElementCursor() {
		}

		public ElementCursor copy() {
			ElementCursor ec = new ElementCursor();
			// The copy's iterator starts at the same index in the shared list, and its current
			// layout is a copy rather than the same object.
			ec.sourceIterator = sources.listIterator(sourceIterator.nextIndex());
			ec.sources = sources;
			if(current != null) {
				ec.current = current.copy();
			}

			return ec;
		}

		private void advance() {
			if(sourceIterator.hasNext()) {
				TextSection run = sourceIterator.next();
				// Each run's layout is built against the paragraph state given to the outer
				// constructor.
				current = run.getLayout(state);

			} else {
				current = null;
			}
		}

		@Override
		public boolean hasNext() {
			if(current != null) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public FontContext next() {
			FontContext c = current;
			advance();

			return c;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
