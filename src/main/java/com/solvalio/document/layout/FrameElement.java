/*
 * Layout element that wraps a group of drawing elements, returned by getImage.
 */
package com.solvalio.document.layout;

import com.solvalio.drawing.model.GroupElement;

public interface FrameElement extends LayoutElement {

	public GroupElement getImage();

}
