/*
 * Wraps a text body as a layout model whose entries are SlideShape paragraphs, each resolving
 * styles through a single lookup chosen at construction.
 */
package com.solvalio.m.slides;

import com.solvalio.drawing.model.ContentEntry;
import com.solvalio.drawing.model.LayoutModel;
import com.solvalio.drawing.model.ParagraphLookup;
import com.solvalio.drawing.model.Placement;
import com.solvalio.presentation.render.model.Paragraph2;
import com.solvalio.presentation.render.model.Slide;
import com.solvalio.presentation.render.model.TextBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the paragraph list if a shape has text
 */
public class SlideShapeList implements LayoutModel
{

	private TextBody body;
	private ParagraphLookup lookup;
	private List<ContentEntry> entries;

	public SlideShapeList (TextBody list, ParagraphLookup lookup)
	{
		this.body = list;

		// When the body carries its own style slide, a LayoutResolver over it is chained with the
		// given lookup and passed first; otherwise the given lookup is used unchanged.
		Slide slide = list.getStyles ();
		if ((slide) != null)
		{
			ParagraphLookup slideLookup = new LayoutResolver (slide);
			this.lookup = new ChainedStyleLookup (slideLookup, lookup);
		}
		else
			this.lookup = lookup;
	}

	@Override
	public Placement getAlignment ()
	{
		return body.getPlacement ();
	}

	@Override
	public List<ContentEntry> getEntries ()
	{
		// Built once on the first call, with one entry per paragraph in body order.
		if (entries == null)
		{
			entries = new ArrayList<ContentEntry> ();
			for (Paragraph2 frag : body.getParagraphs ())
			{
				SlideShape shape = new SlideShape (frag, getLookup ());
				entries.add (shape);
			}
		}

		return entries;
	}

	@Override
	public ParagraphLookup getLookup ()
	{
		return lookup;
	}

}
