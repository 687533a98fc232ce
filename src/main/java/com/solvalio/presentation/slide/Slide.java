/*
 * Declares a single slide as a node with its shapes, size, drawing resources and color scheme
 * document, plus the layout it is based on and the style source for its background.
 */
package com.solvalio.presentation.slide;

import com.solvalio.drawing.model.ColorScheme;
import com.solvalio.drawing.model.Element2;
import com.solvalio.drawing.model.StyleSource;
import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.drawing3.DrawingResources;

import java.awt.Dimension;
import java.io.IOException;
import java.util.List;

public interface Slide extends SlideNode
{

	Dimension getSize ();

	List<Element2> getShapes ();

	DrawingResources getTheme ();

	ColorScheme getDocument () throws OfficeException, IOException;

	SlideLayout getLayout ();

	StyleSource getStyleSource ();

}
