/*
 * Marker type exposing content and outer bounds plus first and last flags.
 */
package com.solvalio.ib.layout4;

import com.solvalio.bb.text.node.Marker;

import java.awt.geom.Rectangle2D;

public interface Measurable extends Marker {

	Rectangle2D getContentBounds();

	Rectangle2D getOuterBounds();

	boolean isFirst();

	boolean isLast();

}
