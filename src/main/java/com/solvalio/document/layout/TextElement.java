/*
 * Layout element for a text item: its run, its text style set, its positioning and its drawing
 * resources; getStyle is redeclared here from LayoutElement.
 */
package com.solvalio.document.layout;

import com.solvalio.drawing.model.Positioning;
import com.solvalio.drawing.model.StyleSet;
import com.solvalio.drawing.model.StyledItem;
import com.solvalio.ooxml.drawing3.DrawingResources;

public interface TextElement extends LayoutElement {

	public Positioning getFont();

	public StyledItem getRun();

	@Override
	public DrawingResources getStyle();

	public StyleSet getTextProperties();
}
