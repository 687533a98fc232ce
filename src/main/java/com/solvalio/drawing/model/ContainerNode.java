/*
 * Element that also carries a style set and a colour resolver.
 */
package com.solvalio.drawing.model;

public interface ContainerNode extends Element2 {

	StyleSet getStyleSet();
	
	ColorResolver getColorResolver();
}
