/*
 * Shape element exposing its format, geometry transform, text box factory and line style color
 * source.
 */
package com.solvalio.ooxml.drawing;

import com.solvalio.ooxml.drawing2.TextBoxFactory;

public interface ShapeProperties extends ShapeElement {

	ShapeFormat getFormat();

	Transform getGeometry();

	TextBoxFactory getTextBody();

	ShapeStyleColorSource getLineStyle();
}
