/*
 * The common contract of slides, layouts and masters, which element adapters hold as their owner
 * to resolve text styles, paragraph lookups, names, the presentation and the master.
 */
package com.solvalio.presentation.slide;

import com.solvalio.drawing.model.Element2;
import com.solvalio.drawing.model.NameResolver;
import com.solvalio.drawing.model.ParagraphLookup;
import com.solvalio.drawing.model.StyleSet;

public interface SlideNode
{

	StyleSet getTextStyle (Element2 element);

	ParagraphLookup getStyle (Element2 element);

	NameResolver getBackground ();

	Presentation getPresentation ();

	SlideMaster getMaster ();

}
