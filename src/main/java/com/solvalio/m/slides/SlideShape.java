/*
 * Adapts one paragraph for layout by resolving its paragraph properties against a lookup and
 * wrapping each text run so its character properties fall back to the paragraph's.
 */
package com.solvalio.m.slides;

import com.solvalio.drawing.model.ContentEntry;
import com.solvalio.drawing.model.ParagraphLookup;
import com.solvalio.drawing.model.ParagraphProperties2;
import com.solvalio.presentation.render.model.Paragraph2;
import com.solvalio.presentation.render.model.ParagraphStyle;
import com.solvalio.presentation.render.model.TextRun;

import java.util.ArrayList;
import java.util.List;

public class SlideShape implements ContentEntry
{

	private ParagraphLookup lookup;
	private Paragraph2 paragraph;

	public SlideShape (Paragraph2 paragraph, ParagraphLookup lookup)
	{
		this.paragraph = paragraph;
		this.lookup = lookup;
	}

	@Override
	public ParagraphProperties2 getParagraph ()
	{
		ParagraphStyle style = paragraph.getParagraphStyle ();
		ParagraphProperties2 parStyle;
		if (style != null)
		{
			TextFormat format = new TextFormat (style);
			// The paragraph's own indent selects the lookup entry; for example, indent 2 fetches
			// the level 2 defaults, which then fill only the gaps the paragraph's own format
			// leaves.
			ParagraphProperties2 defaultStyle = lookup.getParagraph (format.getIndent ());
			if (defaultStyle != null)
				parStyle = new MergedStyle (format, defaultStyle);
			else
				parStyle = format;
		}
		else
			parStyle = lookup.getParagraph (1);
		return parStyle;
	}

	@Override
	public List<Object> getItems ()
	{
		List<Object> list = new ArrayList<Object> ();
		for (Object item : paragraph.getItems ())
		{
			if (item instanceof TextRun)
			{
				TextRun run = (TextRun) item;
				list.add (new ShapeFallbackStyle (run, getParagraph ()));
			}
			else
				list.add (item);
		}
		return list;
	}
}
