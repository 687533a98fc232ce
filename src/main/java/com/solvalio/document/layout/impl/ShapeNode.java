/*
 * Pairs a drawing container with the drawing resources of its source and dispatches to visitShape;
 * accept throws no checked exception.
 */
package com.solvalio.document.layout.impl;

import com.solvalio.drawing.model.ContainerElement;
import com.solvalio.ooxml.drawing3.DrawingResources;
import com.solvalio.document.layout.PageVisitor;
import com.solvalio.document.layout.ShapeElement;

public class ShapeNode implements ShapeElement {

	private ContainerElement model;
	/**
	 * Theme of the master, layout or slide the shape was collected from, or the style of the
	 * enclosing frame when LayoutRenderer builds the node.
	 */
	private DrawingResources style;

	public ShapeNode(ContainerElement model, DrawingResources style) {
		this.model = model;
		this.style = style;
	}

	@Override
	public void accept(PageVisitor visitor) {
		visitor.visitShape(this);
	}

	@Override
	public ContainerElement getShapeModel() {
		return model;
	}

	@Override
	public DrawingResources getStyle() {
		return style;
	}
	
}
