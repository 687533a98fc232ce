/*
 * Line box made from text runs, each paired by position with the advance that follows it. The
 * constructor builds one TextLayoutElement per character iterator, sums the advances into width
 * and derives this box's advance. Painting walks runs and widths together, moving right by each
 * run's advance. splitWords cuts the box at runs that start with a space, giving SpaceItems and
 * smaller TextLineBoxes that keep the same ascent, descent and font context.
 */
package com.solvalio.ib.layout2;

import com.solvalio.layout2.PageBuffer;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout.MarkerSet;
import com.solvalio.office.OfficeException;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A sequence of text runs, each followed by its own advance.
 * {@link #splitWords()} splits it at spaces into {@link SpaceItem}s
 * and boxes holding the remaining runs.
 */
public class TextLineBox extends TextBox {

	/**
	 * Runs and widths are parallel lists: widths.get(i) is the advance after run i, so widths
	 * needs at least as many entries as runs.
	 */
	private List<TextLayoutElement>runs;
	private List<Float>widths;

	public TextLineBox(List<AttributedCharacterIterator>glyphs, List<Float>advances, float wide, float high, FontRenderContext context_, LayoutSettings suite) {
		super(0, 0, 0, 0, 0, 0, suite);
		fontContext = context_;
		widths = advances;
		runs = new ArrayList<TextLayoutElement>(glyphs.size());
		for (AttributedCharacterIterator cur:glyphs)
			runs.add(new TextLayoutElement(cur, fontContext, suite));
		ascent = wide;
		descent = high;
		// Total width is the sum of all advances, whatever the runs' own widths are.
		for (Float run:advances)
			width += run.floatValue();
		// Scans from the end for the last run with a positive advance and takes that advance as
		// the start of indent.
		ListIterator<TextLayoutElement> last = runs.listIterator(runs.size());
		while (last.hasPrevious()) {
			TextBox list = last.previous();
			if (list.getAdvance() > 0) {
				indent = list.getAdvance();
				break;
			}
		}
		// plus the advances of the runs before it
		ListIterator<Float> itr = advances.listIterator(last.nextIndex());
		while (itr.hasPrevious())
			indent += itr.previous().floatValue();
		// Set at construction, so hasContent reports true for every box built here.
		hidden = true;
	}
	
	@Override
	public float getBoxWidth() {
		return width;
	}

	@Override
	public float getBoxHeight() {
		return ascent+descent;
	}

	@Override
	public boolean hasContent() {
		return hidden;
	}

	@Override
	public void paint(Graphics2D g, float leftEnd, float topEnd) throws LayoutException {
		Iterator<TextLayoutElement> itr = runs.iterator();
		Iterator<Float> spill = widths.iterator();
		float localAdvance = 0;
		while (itr.hasNext()) {
			TextLayoutElement next = itr.next();
			// Each run is painted at leftEnd, the graphics being translated by the advance so far.
			next.paint(g, leftEnd, topEnd);
			float thick = spill.next().floatValue();
			g.translate(thick, 0);
			localAdvance += thick;
		}
		// Undoes the total translation so the caller's Graphics2D leaves with the transform it
		// came with.
		g.translate(-localAdvance, 0);
	}

	@Override
	public void paintRegion(PageBuffer buf, float leftEnd, float topEnd, float vdelta, float hdelta) {
		Iterator<TextLayoutElement> itr = runs.iterator();
		Iterator<Float> spill = widths.iterator();
		while (itr.hasNext()) {
			TextLayoutElement next = itr.next();
			next.paintRegion(buf, leftEnd, topEnd, vdelta, hdelta);
			// Unlike paint, this moves leftEnd rather than the graphics for each run.
			leftEnd += spill.next().floatValue();
		}
	}

	@Override
	public float getAdvance() {
		return indent;
	}

	@Override
	protected MarkerSet createFontMetrics() {
		MarkerSet m = new MarkerSet();
		// Concatenates the metrics of every run in order.
		for (TextBox run:runs)
			m.append(run.createFontMetrics());
		return m;
	}

	@Override
	public float getAscent() {
		return descent;
	}

	@Override
	public float getDescent() {
		return ascent;
	}

	@Override
	public void setText(String text) {
	}

	@Override
	public void accept(ContentVisitor descent) throws OfficeException {
		// Every run is visited before this box itself.
		for (TextBox run:runs)
			run.accept(descent);
		descent.visitGraphicRun(this);
	}

	@Override
	public void paint(Graphics2D g) throws LayoutException {
		// Same translate-and-undo walk as the positioned paint, without passing coordinates to the
		// runs.
		Iterator<TextLayoutElement> itr = runs.iterator();
		Iterator<Float> spill = widths.iterator();
		float localAdvance = 0;
		while (itr.hasNext()) {
			itr.next().paint(g);
			float thick = spill.next().floatValue();
			g.translate(thick, 0);
			localAdvance += thick;
		}
		g.translate(-localAdvance, 0);
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (TextLayoutElement text:runs)
			buf.append(text.toString());
		return buf.toString();
	}

	/**
	 * For example, runs "ab", " ", "c" give [TextLineBox(ab), SpaceItem, TextLineBox(c)]. Adjacent
	 * spaces each become their own SpaceItem, and no empty box is made between them. A run
	 * starting with a space must be exactly one whitespace character, because SpaceItem throws
	 * otherwise.
	 */
	@Override
	public List<? extends LayoutItem> splitWords() {
		List<LayoutItem> split = new ArrayList<>();
		List<AttributedCharacterIterator> glyphs = new ArrayList<>();
		List<Float>advances = new ArrayList<>();
		int index = 0;
		for (TextLayoutElement item:runs) {
			AttributedCharacterIterator itr = item.getIterator();
			char first = itr.first();
			float thick = widths.get(index++).floatValue();
			if (first == ' ') {
				if (glyphs.size() > 0) {
					split.add(new TextLineBox(glyphs, advances, ascent, descent, fontContext, (LayoutSettings) parent));
					// Fresh lists are started so the box just made keeps the runs gathered for it.
					glyphs = new ArrayList<>();
					advances = new ArrayList<>();
				}
				split.add(new SpaceItem(item.getLayout(), itr, fontContext, context));
			} else {
				glyphs.add(itr);
				advances.add(thick);
			}
		}
		// Adds any non-space runs left after the last space as a final box.
		if (glyphs.size() > 0)
			split.add(new TextLineBox(glyphs, advances, ascent, descent, fontContext, (LayoutSettings) parent));
		return split;
	}

}
