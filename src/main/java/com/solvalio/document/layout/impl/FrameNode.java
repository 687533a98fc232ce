/*
 * Pairs a drawing group with the drawing resources of the source it was collected from, and
 * dispatches to visitFrame.
 */
package com.solvalio.document.layout.impl;

import com.solvalio.drawing.model.GroupElement;
import com.solvalio.ooxml.drawing3.DrawingResources;
import com.solvalio.pdf.PDFException;
import com.solvalio.document.layout.FrameElement;
import com.solvalio.document.layout.PageVisitor;

public class FrameNode implements FrameElement {

	private GroupElement group;
	/**
	 * Theme of the master, layout or slide whose shape list held the group;
	 * LayoutRenderer.visitFrame passes it down to every child of the group.
	 */
	private DrawingResources style;

	public FrameNode(GroupElement group, DrawingResources style) {
		this.group = group;
		this.style = style;
	}

	@Override
	public void accept(PageVisitor visitor) throws PDFException {
		visitor.visitFrame(this);
	}

	@Override
	public GroupElement getImage() {
		return group;
	}

	@Override
	public DrawingResources getStyle() {
		return style;
	}
	
}
