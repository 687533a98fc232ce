/*
 * Adapts a render-model slide into a paragraph lookup: for a requested level it wraps the slide's
 * level style and its default properties as TextFormat values and layers them with MergedStyle.
 */
package com.solvalio.m.slides;

import com.solvalio.drawing.model.ParagraphLookup;
import com.solvalio.drawing.model.ParagraphProperties2;
import com.solvalio.presentation.render.model.ParagraphStyle;
import com.solvalio.presentation.render.model.Slide;

public class LayoutResolver implements ParagraphLookup
{

	private Slide slide;

	public LayoutResolver (Slide slide)
	{
		this.slide = slide;
	}

	@Override
	public ParagraphProperties2 getParagraph (int level)
	{
		ParagraphStyle style = slide.getLevel (level);
		ParagraphStyle defaultStyle = slide.getDefaultProperties ();

		TextFormat parTheme = null;
		TextFormat defaultTheme = null;

		if (style != null)
			parTheme = new TextFormat (style);

		if (defaultStyle != null)
			defaultTheme = new TextFormat (defaultStyle);

		// Either style may be missing, and the one present is returned alone; null comes back only
		// when both are absent. With both present, the level style wins and the defaults fill its
		// gaps.
		if (parTheme == null)
			return defaultTheme;

		if (defaultTheme == null)
			return parTheme;

		return new MergedStyle (parTheme, defaultTheme);
	}

}
