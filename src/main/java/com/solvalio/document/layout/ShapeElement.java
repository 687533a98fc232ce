/*
 * Layout element that exposes the drawing-model container it wraps.
 */
package com.solvalio.document.layout;

import com.solvalio.drawing.model.ContainerElement;

public interface ShapeElement extends LayoutElement {

	public ContainerElement getShapeModel();
}
