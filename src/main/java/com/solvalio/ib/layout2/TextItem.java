/*
 * A layout item for an inline run that paints nothing and reports no content; it matters only for
 * its size. Its width comes from the run's metrics, its height from a stored run height plus twice
 * the element width, and its span ends at the set start plus that width. Visitors reach it through
 * visitClipRun.
 */
package com.solvalio.ib.layout2;

import com.solvalio.bb.text.node.InlineNode;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.LayoutSettings;

import java.awt.Graphics2D;

public class TextItem extends LayoutItem {
	private InlineNode run;
	private float runHeight;
	private float offset, start;

	public TextItem(InlineNode run, LayoutSettings settings) {
		super(settings);
		this.run = run;
	}

	@Override
	public void accept(ContentVisitor visitor) {
		visitor.visitClipRun(this);
	}

	@Override
	public float getBoxWidth() {
		return run.getMetrics().getLineWidth() + run.getMetrics().getDashOffset();
	}

	@Override
	public float getBoxHeight() {
		// With a run height of 12 set through setTop and a width of 1.5, the box is 15 tall.
		return runHeight + 2 * getWidth();
	}

	@Override
	public boolean hasContent() {
		return false;
	}

	@Override
	public float getAdvance() {
		return getWidth();
	}

	@Override
	public float getAscent() { return 0; }

	@Override
	public void paint(Graphics2D g) throws LayoutException {

	}

	public float getEnd() {
		return start + getWidth();
	}

	/**
	 * LayoutItem's descent slot reports the end.
	 */
	@Override
	public float getDescent() {
		return getEnd();
	}

	public InlineNode getRun() { return run; }

	public void setTop(float y) { this.runHeight = y; }

	public float getOffset() { return offset; }

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public void setStart(float f) {
		start = f;
	}
}
