/*
 * Groups TextLine fragments into one segment of a Line and reports their combined measurements.
 * addFragment appends a fragment and raises the running maximum height; box height is that maximum
 * plus a separately set height, and box width is the last fragment's width. Break and space tests
 * look only at the last fragment, while painting, visiting, text extraction and annotation
 * collection walk all fragments in insertion order. getClipRegions maps the parent line's column
 * regions into the segment's own coordinates.
 */
package com.solvalio.ib.layout4;

import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.bb.text.TextSection;
import com.solvalio.bb.text.node.InlineNode;
import com.solvalio.layout2.AbstractBox;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.FrameBounds;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout.FontContext;
import com.solvalio.ib.layout.TextLine;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Segment2 extends LayoutBox {

	protected List<TextLine> fragments;

	protected ParagraphStyle settings;
	protected boolean justified;
	private float maxFragmentHeight;
	/**
	 * Extra amount added to the box height by setHeight; paint also shifts all fragments down by
	 * it.
	 */
	private float height;
	private Line line;

	private InlineNode fontConfig;
	private float indent;

	private boolean locked;

	/**
	 * Initializes new segment belonging to the given line, generated with
	 * specified settings
	 * 
	 * @param preceeding
	 *            line to which this segment belongs
	 * @param settings
	 *            paragraph settings for segment
	 * @param line
	 *            extent passed on to the box
	 */
	public Segment2(Line preceeding, ParagraphStyle settings, float line) {
		// Position and extents are copied from the preceding line's box height, offsetTop and
		// parent bottom as they are at construction.
		super(0, line, preceeding.getBoxHeight() - preceeding.offsetTop, preceeding.getBoxHeight(),
				preceeding.getParentBottom(), line, preceeding);
		this.fragments = new ArrayList<TextLine>();
		this.justified = false;
		this.fontConfig = InlineNode.EMPTY_NODE;
		this.indent = 0;
		this.line = preceeding;
		this.settings = settings;
	}

	public Segment2(Line preceeding, ParagraphStyle settings, float line, ParagraphLayout layout) {
		this(preceeding, settings, line);
	}

	/**
	 * Sets wrap indent distance
	 * 
	 * @param indent
	 *            indent distance in points
	 */
	public void setIndent(float indent) {
		this.indent = indent;
	}

	@Override
	public float getTopOffset() {
		// Inside a Line, the line's offsetTop is added, matching the shift Line.paint applies
		// before painting its segments.
		if (parent instanceof Line) {
			Line l = (Line) parent;
			return super.getTopOffset() + l.offsetTop;
		} else {
			return super.getTopOffset();
		}
	}

	public void addFragment(TextLine tl) {
		// Tracks the largest fragment box height. Removing fragments never lowers it.
		float fragmentHeight = tl.getBoxHeight();
		if (fragmentHeight > maxFragmentHeight) {
			maxFragmentHeight = fragmentHeight;
		}
		fragments.add(tl);
	}

	public void alignFragments(boolean justified) {
		// Runs only once: after the first call, later calls return at once even with a different
		// argument.
		if (this.justified)
			return;
		this.justified = true;
		for (TextLine f : fragments) {
			f.justify(justified);
		}
	}

	@Override
	public float getBoxWidth() {
		return fragments.isEmpty() ? 0 : fragments.get(fragments.size() - 1).getBoxWidth();
	}

	@Override
	public float getBoxHeight() {
		return maxFragmentHeight + this.height;
	}

	public boolean isLastBreak() {
		return !fragments.isEmpty() && fragments.get(fragments.size() - 1).endsParagraph();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Iterator<TextLine> it = fragments.iterator(); it.hasNext();) {
			sb.append(it.next().toString());
			if (it.hasNext()) {
				sb.append(' ');
			}
		}
		return sb.toString();
	}

	/**
	 * An empty segment is never break-only, since isLastBreak needs a last fragment.
	 */
	public boolean isBreakOnly() {
		return isLastBreak() && allFragmentsFlagged();
	}

	public boolean allFragmentsFlagged() {
		// Vacuously true with no fragments; createFragment passes this value to each new TextLine.
		for (TextLine f : fragments) {
			if (f.hasSegments())
				return false;
		}
		return true;
	}

	public boolean endsWithSpace() {
		return !fragments.isEmpty() && fragments.get(fragments.size() - 1).isTerminalLine();
	}

	public boolean isEmptySpaceSegment() {
		return endsWithSpace() && getBoxWidth() == 0;
	}

	public void trimLastFragment() {
		// Throws IndexOutOfBoundsException on an empty segment, so callers must check for
		// fragments first.
		fragments.get(fragments.size() - 1).trimTrailing();
	}

	@Override
	public boolean anyMatch(ItemPredicate p) {
		for (TextLine fragment : fragments) {
			if (fragment.anyMatch(p)) {
				return true;
			}
		}
		return false;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void finishLastFragment() {
		if (!fragments.isEmpty()) {
			fragments.get(fragments.size() - 1).finishLast();
		}
	}

	@Override
	public boolean hasNoContent() {
		return fragments.isEmpty();
	}

	public boolean isSplit() {
		return false;
	}

	public float getLeadingExtra() {
		return 0;
	}

	@Override
	public boolean fitsPage() {
		return !hasNoContent();
	}

	public InlineNode getFontConfig() {
		return fontConfig;
	}

	public boolean isInline() {
		return false;
	}

	public float getRightX() {
		return getLeft() + getBoxWidth();
	}

	public float getEnd() {
		return getRightX();
	}

	public float getStartX() {
		// With ascent 100 and box width 30 this returns 70.
		return getAscent() - getBoxWidth();
	}

	public TextLine createFragment(Rectangle2D d, TextSection p,
			FontContext c, boolean dropAfter) throws OfficeException {
		// Only the rectangle's x and width are used.
		return new TextLine(p, c, dropAfter, (float) d.getX(), (float) d.getWidth(), this, allFragmentsFlagged());
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean v) {
		locked = v;
	}

	public float getWrapIndent() {
		return indent;
	}

	public List<FrameBounds> getClipRegions() {
		// Each column region of the parent line is shifted into segment-local coordinates by
		// subtracting left, top and the line's offsetTop, then intersected with this segment's
		// bounds; the local rectangle named line shadows the field, hence this.line below.
		List<FrameBounds> regions = line.getColumns();
		Rectangle2D line = this.getBounds();
		List<FrameBounds> compressed = new ArrayList<>();

		for (FrameBounds fb : regions) {
			Rectangle2D r2 = new Rectangle2D.Double(fb.bounds.getX() - getLeft(),
					fb.bounds.getY() - getTopY() - this.line.offsetTop, fb.bounds.getWidth(), fb.bounds.getHeight())
					.createIntersection(line);
			if (!r2.isEmpty()) {
				FrameBounds fbNew = new FrameBounds();
				fbNew.bounds = r2;
				fbNew.fitsPage = fb.fitsPage;
				fbNew.clipped = fb.clipped;
				compressed.add(fbNew);
			}
		}

		// With no overlap, one zero-width region at left and top, as tall as the parent bottom, is
		// returned, so the list is never empty.
		if (compressed.isEmpty()) {
			FrameBounds fb = new FrameBounds();
			fb.bounds = new Rectangle2D.Float(getLeft(), getTopY(), 0, getParentBottom());
			compressed.add(fb);
		}
		return compressed;
	}

	@Override
	public boolean isCollapsed() {
		return false;
	}

	@Override
	public void accept(ContentVisitor v) throws OfficeException, PDFException {
		for (TextLine f : fragments) {
			f.accept(v);
		}
		v.visitSegment(this);
	}

	@Override
	public void paint(Graphics2D g) throws LayoutException, OfficeException {
		// Translations are undone in reverse order so the caller's transform is restored.
		g.translate(0, height);
		for (TextLine f : fragments) {
			float x = f.getLeft();
			g.translate(x, 0);
			f.paint(g);
			g.translate(-x, 0);
		}
		g.translate(0, -height);
	}

	public Line getParentLine() {
		return line;
	}

	@Override
	public List<? extends AbstractBox> getChildren() {
		return fragments;
	}

	public float getLastFragmentHeight() {
		// Returns the last fragment's segments end, not its height; Line.maxSegmentHeight takes
		// the maximum of this over all segments.
		return fragments.isEmpty() ? 0 : fragments.get(fragments.size() - 1).getSegmentsEnd();
	}

	public String getLabelText() {
		StringBuilder sb = new StringBuilder();
		for (Iterator<TextLine> it = fragments.iterator(); it.hasNext();) {
			sb.append(it.next().getText());
			if (it.hasNext()) {
				sb.append(' ');
			}
		}
		return sb.toString();
	}

	public List<LayoutElement> collectParts() throws OfficeException {
		ArrayList<LayoutElement> keeper = new ArrayList<LayoutElement>();
		for (TextLine tl : fragments) {
			tl.collectAnnotations(keeper);
		}
		return keeper;
	}

	@Override
	public float getMargin() {
		float textMargin = 0;
		if (fragments.size() > 0) {
			textMargin = fragments.get(0).getLeft();
		}
		// E.g. parent margin 10, first fragment left 4, indent 2 and left 3 give 10 + 4 - 2 + 3 =
		// 15.
		return parent.getMargin() + textMargin - this.indent + getLeft();
	}

}
