/*
 * Container node that also exposes a styled item as its frame.
 */
package com.solvalio.drawing.model;

public interface TextElement extends ContainerNode {

	StyledItem getFrame();
}
