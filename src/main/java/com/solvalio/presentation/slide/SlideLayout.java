/*
 * Declares a slide layout node that exposes its own shapes, theme resources and master, along with
 * text styles and paragraph lookups selected by level and placeholder type.
 */
package com.solvalio.presentation.slide;

import com.solvalio.drawing.model.Element2;
import com.solvalio.drawing.model.ParagraphLookup;
import com.solvalio.drawing.model.StyleSet;
import com.solvalio.drawing.model.StyleSource;
import com.solvalio.drawing.model.PlaceholderType;
import com.solvalio.ooxml.drawing3.DrawingResources;

import java.util.List;

public interface SlideLayout extends SlideNode
{

	List<Element2> getShapes ();

	DrawingResources getTheme ();

	@Override
	SlideMaster getMaster ();

	StyleSource getStyleSource ();

	/**
	 * The relationship type a slide part uses to point to its layout.
	 */
	static final String LAYOUT_RELATIONSHIP_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideLayout"; //$NON-NLS-1$

	StyleSet getTextStyle (Integer className);

	ParagraphLookup getStyle (Integer level, PlaceholderType type);

}
