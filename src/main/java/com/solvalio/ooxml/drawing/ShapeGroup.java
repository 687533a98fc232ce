/*
 * Shape element with a placement and an ordered list of child elements.
 */
package com.solvalio.ooxml.drawing;

import java.util.List;

public interface ShapeGroup extends ShapeElement {

	Placement getPlacement();
	
	List<ShapeElement> getChildren();
}
