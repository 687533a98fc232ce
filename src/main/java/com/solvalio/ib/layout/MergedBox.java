/*
 * A plain segment box, optionally preceded by a left tab rule whose length shifts the content
 * right. Width and advance add that length to the content's measurements, and justification
 * subtracts it from the offset. Painting draws the rule's leader and then the content at the
 * shifted position. Without a rule the length is zero and the box simply wraps its content.
 */
package com.solvalio.ib.layout;

import com.solvalio.bb.marker.TextMarker;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout2.RuleElement;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.awt.Graphics2D;

public class MergedBox extends DocumentDefaults {
	private final float length;
	private RuleElement leftTab;

	public MergedBox(RuleElement leftTab, TextLine line) {
		super(line);
		this.length = leftTab.length();
		this.leftTab = leftTab;
	}

	public MergedBox(TextLine line) {
		super(line);
		length = 0;
	}

	public MergedBox() {
		// Passes a null line to the one-argument constructor.
		this(null);
	}

	@Override
	public float getBoxWidth() {
		return length + content.getHeight();
	}

	@Override
	public float getAdvance() {
		return length + content.getYOffset();
	}

	@Override
	public MarkerSet getMarkers() {
		MarkerSet set = new MarkerSet();
		if (leftTab == null)
			return set;
		TextMarker marker = leftTab.getTab();
		// No marker is made when the marker is missing or the length is zero, negative or NaN.
		if (marker == null || !(length > 0))
			return set;
		set.add(length, marker);
		return set;
	}

	private void drawTab(Graphics2D graphics2d, float textTop, float contentHeight) throws LayoutException {
		if (leftTab != null)
			leftTab.drawLeader(length, graphics2d, textTop, contentHeight);
	}

	@Override
	public float getLeaderWidth() {
		return 0;
	}

	@Override
	public void setOffset(float offset) {
		content.justify(offset - this.length, getFrameContext().isHidden());
	}

	@Override
	public void accept(ContentVisitor visitor) throws OfficeException, PDFException {
		if (leftTab != null)
			leftTab.accept(visitor);

		content.accept(visitor);
		
		visitor.visitLayoutSettings(this);
	}

	@Override
	public void paint(Graphics2D graphics2d) throws LayoutException, OfficeException {
		drawTab(graphics2d, getTextTop(), getContentHeight());
		float leftEdge = this.length;
		graphics2d.translate(leftEdge, 0.0);
		content.paint(graphics2d);
		// Translating back undoes only the shift made here, unlike the tab boxes, which restore a
		// saved transform.
		graphics2d.translate(-leftEdge, 0.0);
	}

	@Override
	public boolean isCollapsed() {
		return false;
	}
}
