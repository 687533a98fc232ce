/*
 * Container node that also exposes a layout model and a name resolver.
 */
package com.solvalio.drawing.model;

public interface ContainerElement extends ContainerNode {

	LayoutModel getLayout();
	
	@Override
	NameResolver getNameResolver();
}
