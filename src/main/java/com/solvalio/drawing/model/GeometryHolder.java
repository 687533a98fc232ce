/*
 * Gives access to a path geometry.
 */
package com.solvalio.drawing.model;

public interface GeometryHolder {

	PathGeometry getGeometry();
}
