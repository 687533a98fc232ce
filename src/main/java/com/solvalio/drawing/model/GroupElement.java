/*
 * Element that holds child elements together with a geometry holder.
 */
package com.solvalio.drawing.model;

import java.util.List;

public interface GroupElement extends Element2 {

	GeometryHolder getGeometryHolder();

	List<Element2> getChildren();
}
