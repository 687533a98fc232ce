package com.solvalio.drawing.model;

import com.solvalio.office.model.style.FillBase;

import java.awt.Color;

/**
 * Colour, binary data and a name on top of FillBase.
 */
public interface FillSpec extends FillBase {

	Color getColor();

	BinaryData getData();

	String getName();
}
