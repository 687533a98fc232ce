/*
 * Presents a text run as a named item whose name is the run text and whose character properties
 * are the run's own, backed by the paragraph's character properties through FallbackProperties;
 * when either side is null, the other is returned alone.
 */
package com.solvalio.m.slides;

import com.solvalio.drawing.model.NamedProperties;
import com.solvalio.drawing.model.ParagraphProperties2;
import com.solvalio.drawing.model.TextProperties;
import com.solvalio.presentation.render.model.RunProperties;
import com.solvalio.presentation.render.model.TextRun;

public class ShapeFallbackStyle implements NamedProperties
{

	private TextRun run;
	private ParagraphProperties2 paragraph;

	public ShapeFallbackStyle (TextRun data, ParagraphProperties2 style)
	{
		this.run = data;
		this.paragraph = style;
	}

	@Override
	public String getName ()
	{
		return run.getText ();
	}

	@Override
	public TextProperties getProperties ()
	{
		RunProperties runProps = run.getProperties ();
		TextProperties listProps = paragraph.getCharProps ();
		if (runProps == null)
			return listProps;

		if (listProps == null)
			return runProps;

		return new FallbackProperties (runProps, listProps);
	}
}
