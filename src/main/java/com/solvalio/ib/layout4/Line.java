package com.solvalio.ib.layout4;

import com.solvalio.bb.text.EdgeSet;
import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.font2.ObjectVisitor;
import com.solvalio.layout2.AbstractBox;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutException;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class Line extends LayoutBlock {
	/**
	 * Segments placed on the line, in order
	 */
	private List<Segment2> segments;
	private boolean endsWithBreak;
	private boolean hasBreak;

	private float usedWidth;

	private ParagraphStyle settings;

	private boolean frozen;

	/**
	 * Initializes new line inside the given box
	 * 
	 * @param p
	 *            box the line is placed in
	 * @param parent
	 *            paragraph layout the line belongs to
	 * @param settings
	 *            paragraph settings
	 * @param lineBegin
	 *            spacing before the line
	 */
	public Line(LayoutBox p, ParagraphLayout parent, ParagraphStyle settings, float lineBegin) {
		super(lineBegin, parent, p);
		this.segments = new ArrayList<Segment2>();
		this.settings = settings;

		setLeft(0);
		setTop(p.getBoxHeight());

		setBottom(p.getBoxHeight());

		setAscent(p.getAscent());
		setDescent(p.getParentBottom());
	}

	@Override
	public boolean isLastLinePageBreak() {
		return endsWithBreak;
	}

	@Override
	public boolean isLastLineBreak() {
		return hasBreak;
	}

	@Override
	public boolean isCollapsed() {
		return (getParentBottom() <= 0 && !segments.isEmpty() || hasBreak || endsWithBreak);
	}

	/**
	 * Attempts to add a segment to the line. If the segment does not fit,
	 * addSegment returns false and leaves the segments unmodified, otherwise
	 * addSegment adds the segment to the list and returns true
	 * 
	 * @param segment
	 * @return
	 */
	public boolean addSegment(Segment2 segment) {

		// The first segment is always accepted when the parent does not require fitting height, so
		// a line is never left empty by an oversized segment.
		if (segment.getBoxHeight() <= getParentBottom() || (segments.isEmpty() && !parent.fitsHeight())) {
			segments.add(segment);
			// Each segment's top is set to the width used before it, so segments stack in
			// insertion order.
			segment.setTop(this.usedWidth);
			this.usedWidth += segment.getBoxHeight();

			if (segment.endsWithSpace()) {
				hasBreak = true;
			}

			// A paragraph-ending segment sets both flags. appendSegment sets only endsWithBreak.
			if (segment.isLastBreak()) {
				hasBreak = true;
				this.endsWithBreak = true;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Advances used width
	 * 
	 * @param amount
	 *            amount to advance
	 */
	public void advance(float amount) {
		usedWidth += amount;
		setBottom(getTopY() + usedWidth);
	}

	/**
	 * Adds a segment to the line without checking whether it fits
	 * 
	 * @param segment
	 */
	public void appendSegment(Segment2 segment) {
		segments.add(segment);
		segment.setTop(this.usedWidth);
		this.usedWidth += segment.getBoxHeight();
		// As in advance and removeLastSegment, the bottom here is computed from usedWidth.
		setBottom(getTopY() + usedWidth);

		if (segment.endsWithSpace()) {
			hasBreak = true;
		}

		if (segment.isLastBreak()) {
			this.endsWithBreak = true;
		}
	}

	@Override
	public boolean hasNoContent() {
		// True when the line has no segments, which callers treat as an empty line.
		return segments.isEmpty();
	}

	/**
	 * Returns number of segments on the line
	 * 
	 * @return segment count
	 */
	public int getSegmentCount() {
		return segments.size();
	}

	/**
	 * Removes last segment from line and adjusts usedWidth
	 * accordingly
	 */
	public void removeLastSegment() {
		// Throws if the line is empty.
		Segment2 removed = segments.remove(segments.size() - 1);
		usedWidth -= removed.getBoxHeight();
		setBottom(getTopY() + usedWidth);
	}

	/**
	 * Removes all segments from the line. Does not adjust usedWidth.
	 */
	public void clearSegments() {
		segments.clear();
	}

	/**
	 * Marks line as frozen so that the last segment is not finished by
	 * resetLastLine
	 */
	public void freeze() {
		this.frozen = true;
	}

	/**
	 * If the line ends with a break and holds nothing but that break
	 * 
	 * @return boolean value indicating if the line holds only a break
	 */
	public boolean endsWithOnlyBreak() {
		return endsWithBreak && (segments.isEmpty() || (segments.size() == 1 && segments.get(0).isBreakOnly()));
	}

	@Override
	public float getLastLineSpacing() {
		if (!segments.isEmpty()) {
			return segments.get(segments.size() - 1).getBoxHeight();
		}
		return this.getBoxHeight();
	}

	@Override
	public boolean anyMatch(ItemPredicate p) {
		for (Segment2 line : segments) {
			if (line.anyMatch(p)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void resetLastLine() {
		if (!segments.isEmpty() && !frozen) {
			segments.get(segments.size() - 1).finishLastFragment();
		}
	}

	public Segment2 newSegment() {
		return new Segment2(this, settings, getAscent());
	}

	@Override
	public void accept(ContentVisitor v) throws OfficeException, PDFException {
		for (Segment2 segment : segments) {
			segment.accept(v);
		}
		v.visitLine(this);
	}

	private Rectangle2D backgroundRect() {
		// The background spans from the smaller of right indent and space before, widened by 1.5
		// on each side, over the used width.
		float off = Math.min(settings.getRightIndent(), settings.getSpaceBefore());
		float width = getAscent() - off - settings.getSpaceAfter();
		return new Rectangle2D.Double(off - 1.5, 0, width + 3, usedWidth);
	}

	@Override
	public void paint(Graphics2D g) throws LayoutException, OfficeException {
		// Every translate is undone in reverse, so the caller's transform is left unchanged.
		g.translate(0, offsetTop);
		Color bg = settings.getColor();
		if (bg != null) {
			Color tempC = g.getColor();
			g.setColor(bg);
			g.fill(backgroundRect());
			g.setColor(tempC);
		}

		for (Segment2 segment : segments) {
			float y = segment.getTopY();
			float x = segment.getLeft();
			g.translate(x, y);
			segment.paint(g);
			g.translate(-x, -y);
		}
		g.translate(0, -offsetTop);
	}

	@Override
	public void accept(ObjectVisitor v) {
		v.visit(this);
	}

	@Override
	public float getBoxWidth() {
		float left = 0;
		for (Segment2 segment : segments) {
			left = Math.max(left, segment.getBoxWidth());
		}
		return left;
	}

	@Override
	public float getBoxHeight() {
		return usedWidth + super.getBoxHeight();
	}

	public Color getBackgroundColor() throws OfficeException {
		return this.settings.getColor();
	}

	public float getWrapIndent() {
		return 0;
	}

	public boolean isHidden() {
		return settings.isRightToLeft();
	}

	/**
	 * True when the paragraph of this line has no border edge of its own.
	 */
	public boolean isBorderless() {
		EdgeSet edges = settings.getEdges();
		return edges == null || (edges.getTop() == null && edges.getBottom() == null && edges.getLeft() == null
				&& edges.getRight() == null && edges.getBetween() == null);
	}

	@Override
	public List<? extends AbstractBox> getChildren() {
		return segments;
	}

	@Override
	public Rectangle2D getBounds() {
		float left = 0;
		float ascent = getAscent();
		// The top is the box height and the width runs from 0 to the ascent.
		float top = getBoxHeight();
		float descent = getDescent();
		return new Rectangle2D.Float(left, top, ascent - left, descent - top);
	}

	public ParagraphStyle getSettings() {
		return this.settings;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (Segment2 segment : segments) {
			sb.append(segment.toString() + "\n");
		}
		return sb.toString();
	}

	public void setUsedWidth(int uw) {
		this.usedWidth = uw;
	}

	public float maxSegmentHeight() {
		float max = 0;
		for (Segment2 s : segments) {
			max = Math.max(max, s.getLastFragmentHeight());
		}
		return max;
	}

	/**
	 * Returns spacing mode of parent paragraph
	 * 
	 * @return
	 */
	public int getSpacingMode() {
		return settings.getOutlineWidth();
	}

	/**
	 * Get plain text version of line
	 * 
	 * @return text on line, one segment per row
	 */
	public String getPlainText() {
		StringBuffer sb = new StringBuffer();
		for (Segment2 s : segments) {
			sb.append(s.getLabelText() + "\n");
		}
		return sb.toString();
	}

	@Override
	public float offsetYFrom(LayoutBox c) {
		// Offsets are summed up the parent chain until the given box is reached.
		float offset = getTopY() + this.offsetTop;
		if (c != parent) {
			offset += parent.offsetYFrom(c);
		}
		return offset;
	}

	@Override
	public boolean isSplittable() {
		if (!settings.isJustified()) {
			return false;
		} else if (segments.isEmpty()) {
			return true;
		} else if (segments.size() == 1) {
			Segment2 segment = segments.get(0);
			if (segment.fragments.isEmpty()) {
				return true;
			} else if (segment.fragments.size() == 1 && segment.fragments.get(0).getSegmentsEnd() <= 0) {
				return true;
			}
		}
		return false;
	}

}
