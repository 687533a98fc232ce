/*
 * Layout element that exposes the drawing-model image it wraps.
 */
package com.solvalio.document.layout;

public interface ImageElement extends LayoutElement {

	public com.solvalio.drawing.model.ImageElement getImageModel();

}
