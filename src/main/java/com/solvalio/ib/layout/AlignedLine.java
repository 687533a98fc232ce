/*
 * Builds a text line that paints an aligned box ahead of its ordinary segments. The constructor
 * adds each given segment and raises the line's ascent and descent to at least the box's content
 * metrics. Painting shifts right by the left offset, paints the box, shifts again by the box
 * width, then paints the inherited segments.
 */
package com.solvalio.ib.layout;

import com.solvalio.bb.text.TextSection;
import com.solvalio.layout2.AbstractBox;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout2.AlignedBox;
import com.solvalio.office.OfficeException;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

class AlignedLine extends TextLine {

	private AlignedBox box;
	private float leftOffset;

	public AlignedLine(float adj, AlignedBox alignedBox, List<LayoutSettings> segments, TextSection section,
			FontContext fontContext, FontRenderContext fontContext2) throws OfficeException {
		super(section, fontContext, false, adj, 0, null, true);
		buildBorders(segments, section, fontContext);

		this.box = alignedBox;
		// The same adj value passed to the superclass is kept as the horizontal shift applied
		// before the box is painted.
		this.leftOffset = adj;

		for (LayoutSettings segment : segments) {
			addSegment(segment);
		}
		this.lineAscent = Math.max(alignedBox.getContentDescent(), lineAscent);
		this.lineDescent = Math.max(alignedBox.getContentAscent(), lineDescent);
		// The line's end grows by the aligned box's width.
		this.segmentsEnd += alignedBox.getBoxWidth();
	}

	@Override
	public void paint(Graphics2D g) throws LayoutException, OfficeException {
		AffineTransform t = g.getTransform();
		g.translate(leftOffset, 0.0);
		box.paint(g);
		g.translate(box.getBoxWidth(), 0.0);
		super.paint(g);
		// Restoring the saved transform undoes both translations, so the caller's graphics state
		// is unchanged.
		g.setTransform(t);
	}

	@Override
	public List<? extends AbstractBox> getChildren() {
		List result = new ArrayList<>();
		result.add(box);
		result.addAll(super.getChildren());
		return result;
	}

}
