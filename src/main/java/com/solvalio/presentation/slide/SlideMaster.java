/*
 * Declares a slide master node with its shapes, theme resources, style source and background
 * resolver, plus text styles and paragraph lookups selected by level.
 */
package com.solvalio.presentation.slide;

import com.solvalio.drawing.model.Element2;
import com.solvalio.drawing.model.NameResolver;
import com.solvalio.drawing.model.ParagraphLookup;
import com.solvalio.drawing.model.StyleSet;
import com.solvalio.drawing.model.StyleSource;
import com.solvalio.drawing.model.PlaceholderType;
import com.solvalio.ooxml.drawing3.DrawingResources;

import java.util.List;

public interface SlideMaster extends SlideNode
{

	/**
	 * The relationship type used in the package to reach a master part.
	 */
	static final String MASTER_RELATIONSHIP_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideMaster"; //$NON-NLS-1$

	StyleSource getStyleSource ();

	List<Element2> getShapes ();

	DrawingResources getTheme ();

	StyleSet getTextStyle (Integer className);

	@Override
	NameResolver getBackground ();

	/**
	 * SlideTable calls this directly on the master, passing its own level and the table
	 * placeholder type.
	 */
	ParagraphLookup getStyle (Integer level, PlaceholderType role);

}
