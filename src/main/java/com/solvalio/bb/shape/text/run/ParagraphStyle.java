/*
 * Holds a text frame, a justification flag and an alignment as a run node, and returns the frame's
 * font as its colour model.
 */
package com.solvalio.bb.shape.text.run;

import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.TextFrame;
import com.solvalio.bb.text.node.RunNode;

public class ParagraphStyle implements RunNode {
	TextFrame font;
	private boolean justified = false;
	/**
	 * The one-argument constructor keeps these defaults: justified is false and alignment is LEFT.
	 */
	private Alignment align = Alignment.LEFT;
	
	public ParagraphStyle(TextFrame font) {
		this.font = font;
	}
	
	public ParagraphStyle(TextFrame font, boolean justified, Alignment align) {
		this.font = font;
		this.justified = justified;
		this.align = align;
	}
	
	@Override
	public TextMarker getColorModel() {
		return font.getFont();
	}

	@Override
	public TextFrame getFrame() {
		return font;
	}

	@Override
	public boolean isHidden() {
		return justified;
	}

	@Override
	public Alignment getNodeStyle() {
		return align;
	}
	
}
