/*
 * Walks the paragraphs of one text section and feeds each paragraph's DpiScale into text lines.
 * measureSegment and measureAligned create a line from a segment, then measureNext fills it
 * paragraph by paragraph. Filling stops when a paragraph still has content left or an overflow
 * element comes back, which is returned as a Right. The started flag and the current paragraph
 * hold the shared progress, and copy duplicates both. createLines instead lays out every paragraph
 * from the start, one line per collected segment.
 */
package com.solvalio.ib.layout;

import com.solvalio.bb.text.TextRunSource;
import com.solvalio.bb.text.TextSection;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout4.Line;
import com.solvalio.ib.layout4.ParagraphLayout;
import com.solvalio.ib.layout4.Segment2;
import com.solvalio.ib.layout2.AlignedBox;
import com.solvalio.office.OfficeException;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class FontContext {
	private TextSection section;
	private ParagraphIterator paragraphs;
	private DpiScale current;
	private ParagraphLayout layout;
	private boolean started;

	public boolean hasRemaining() {
		return isActive();
	}

	private FontContext() {

	}

	public FontContext copy() {
		FontContext cpy = new FontContext();
		cpy.section = this.section;
		cpy.layout = this.layout;
		cpy.started = this.started;
		// The paragraph iterator and the current DpiScale are copied through their own copy and
		// clone methods, while section and layout are shared with the original.
		cpy.paragraphs = this.paragraphs.copy();
		if (this.current != null) {
			cpy.current = this.current.clone();
		}
		return cpy;

	}

	public FontContext(TextSection section, ParagraphLayout layout) {
		this.layout = layout;
		this.section = section;
		paragraphs = new ParagraphIterator(section.getParagraphs());
		if (paragraphs.hasNext()) {
			current = paragraphs.next();
		}
	}

	public boolean hasCurrent() {
		return current != null;
	}

	public boolean isActive() {
		// This is true before the first measuring call even when the section has no paragraphs, so
		// one measure pass always happens and sets started.
		return hasCurrent() || !started;
	}

	private LayoutElement measureNext(TextLine line) throws OfficeException {
		if (!isActive()) {
			throw new DrawException("There are no segments left to measure.");
		}
		started = true;
		if (current == null) {
			return null;
		}

		while (hasCurrent()) {
			Either either = current.layoutNext(line);
			if (either instanceof Either.Right) {
				return (LayoutElement) either.right();
			}

			DocumentDefaults segment = (DocumentDefaults) either.left();
			if (segment != null) {
				line.addSegment(segment);
			}
			// Stopping on a paragraph that still has content lets the next line resume inside it.
			// Otherwise the loop moves on, and next returns null after the last paragraph, which
			// ends the loop.
			if (current.hasContent()) {
				break;
			}
			current = paragraphs.next();
		}
		return null;
	}

	public Either<TextLine, LayoutElement> measureSegment(Segment2 segment, Rectangle2D bounds, boolean tryToFit)
			throws DrawException, LayoutException {
		try {
			TextLine textLine = segment.createFragment(bounds, section, this, tryToFit);
			LayoutElement overflow = measureNext(textLine);
			if (overflow != null) {
				return new Either.Right<>(overflow);
			}
			// An empty line that is not the section's last is rejected with a null Left in two
			// cases: when content remains, or when a segment that is not empty-space or
			// break-only, and not the last break, is split and its text is wider than twice its
			// ascent. Resetting started makes isActive true again.
			if (textLine.hasNoContent() && !section.isLast()) {
				if (isActive()) {
					started = false;
					return new Either.Left<>(null);
				}

				if (!segment.isEmptySpaceSegment() && !segment.isBreakOnly() && !segment.isLastBreak()) {
					// Example: an ascent of 30 gives a threshold of 60, so a text layout advance
					// of 75 on a split segment rejects the line.
					float fullWidth = createTextLayout(segment.getLayoutFontRenderContext()).getAdvance();
					if (fullWidth > segment.getAscent() * 2.0F && segment.isSplit()) {
						started = false;
						return new Either.Left<>(null);
					}
				}
			}
			textLine.arrange();
			// Once nothing is left to measure, the line is flagged as the last line.
			if (!isActive()) {
				textLine.setLastLine(true);
			}
			return new Either.Left<>(textLine);
		} catch (OfficeException e) {
			throw new DrawException(e.getMessage(), e);
		}
	}

	public List<TextLine> createLines(float adj, float fullWidth, Line line) throws LayoutException, DrawException {
		Segment2 segment2 = line.newSegment();
		List<TextLine> output = new ArrayList<TextLine>();
		List<DocumentDefaults> segments = collectSegments(adj, fullWidth, line);
		try {
			for (DocumentDefaults segment : segments) {
				TextLine box = new TextLine(section, this, false, 0, line.getAscent(), segment2, false);
				box.addSegment(segment);
				box.arrange();
				output.add(box);
			}
		} catch (OfficeException e) {
			throw new DrawException(e.getMessage(), e);
		}
		return output;
	}

	private List<DocumentDefaults> collectSegments(float adj, float fullWidth, Line line) throws LayoutException,
			DrawException {
		List<DocumentDefaults> output = new ArrayList<DocumentDefaults>();
		try {
			// A fresh iterator starts from the first paragraph, however far measureNext has
			// progressed.
			ParagraphIterator iterator = new ParagraphIterator(section.getParagraphs());
			while (iterator.hasNext()) {
				DpiScale stream = iterator.next();

				Segment2 segment = new Segment2(line, null, fullWidth, layout);
				TextLine line2 = segment.createFragment(line.getBounds(), section, this, true);
				output.addAll(stream.layoutAll(line2));
			}
		} catch (OfficeException e) {
			throw new DrawException(e.getMessage(), e);
		}
		return output;
	}

	public TextLayout createTextLayout(FontRenderContext font) throws OfficeException {
		return layout.createTextLayout(font);
	}

	public Either<TextLine, LayoutElement> measureAligned(AlignedBox box, Segment2 segment2, Rectangle2D areaBounds,
			boolean tryToFit) throws DrawException, LayoutException {
		try {
			TextLine line = segment2.createFragment(areaBounds, section, this, tryToFit);
			// The aligned box is added before measuring so it takes the first position in the
			// line, and it is then given the line as its container.
			line.addSegment(box);
			box.setContainer(line);
			LayoutElement overflow = measureNext(line);
			if (overflow != null) {
				return new Either.Right<>(overflow);
			}
			line.arrange();
			return new Either.Left<>(line);
		} catch (OfficeException e) {
			throw new DrawException(e.getMessage(), e);
		}
	}

	public boolean isFirst() {
		return section.isFirst();
	}

	public boolean isLast() {
		return section.isLast();
	}

	public Font getFont() {
		return layout.getFont();
	}

	private class ParagraphIterator implements Iterator<DpiScale> {
		private ListIterator<? extends TextRunSource> iterator;
		private DpiScale current;
		private List<? extends TextRunSource> sources;

		public ParagraphIterator(List<? extends TextRunSource> paragraphs) {
			this.sources = paragraphs;
			this.iterator = paragraphs.listIterator();
			advance();
		}

		private ParagraphIterator() {
		}

		public ParagraphIterator copy() {
			ParagraphIterator cpy = new ParagraphIterator();
			// The copy resumes at the same list index; current is cloned separately because it is
			// the paragraph already read ahead.
			cpy.iterator = this.sources.listIterator(this.iterator.nextIndex());
			if (current != null) {
				cpy.current = this.current.clone();
			}
			cpy.sources = this.sources;
			return cpy;
		}

		private void advance() {
			if (iterator.hasNext()) {
				TextRunSource next = iterator.next();
				// Each source yields its DpiScale through getColorModel one step ahead, so hasNext
				// only has to check current.
				current = next.getColorModel();
			} else {
				current = null;
			}
		}

		@Override
		public boolean hasNext() {

			return current != null;
		}

		@Override
		public DpiScale next() {
			DpiScale result = current;
			advance();

			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
