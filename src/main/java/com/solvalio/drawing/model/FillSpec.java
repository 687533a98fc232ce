package com.solvalio.drawing.model;

import com.solvalio.presentation.render.model.Marker;

import java.awt.Color;

/**
 * Colour, binary data and a name on top of the fill marker.
 */
public interface FillSpec extends Marker {

	Color getColor();

	BinaryData getData();

	String getName();
}
