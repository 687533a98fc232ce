/*
 * Wraps a ShapeData from a slide, layout or master as a text element, passing most queries
 * straight to the shape data and taking the name resolver and presentation from the owning node.
 * Its style set is built lazily once and cached, combining the shape's own font style with the
 * node's text style for this element.
 */
package com.solvalio.m.slides;

import com.solvalio.drawing.model.ColorResolver;
import com.solvalio.drawing.model.ElementVisitor;
import com.solvalio.drawing.model.FallbackStyle;
import com.solvalio.drawing.model.NameResolver;
import com.solvalio.drawing.model.StyleSet;
import com.solvalio.drawing.model.StyledItem;
import com.solvalio.drawing.model.TextElement;
import com.solvalio.drawing.model.PlaceholderType;
import com.solvalio.presentation.slide.Presentation;
import com.solvalio.presentation.slide.SlideNode;
import com.solvalio.presentation.render.model.FontStyle;
import com.solvalio.presentation.render.model.ShapeData;

public class SlideCell implements TextElement
{

	private ShapeData shapeData;
	private StyleSet styles;
	private SlideNode node;

	public SlideCell (SlideNode presentation, ShapeData data)
	{
		this.shapeData = data;
		this.node = presentation;
	}

	@Override
	public void accept (ElementVisitor visitor)
	{
		visitor.visit (this);
	}

	@Override
	public boolean isVisible ()
	{
		return shapeData.isVisible ();
	}

	@Override
	public Integer getLevel ()
	{
		return shapeData.getLevel ();
	}

	@Override
	public StyledItem getFrame ()
	{
		return shapeData.getFrame ();
	}

	@Override
	public StyleSet getStyleSet ()
	{
		// Built on the first call and cached: the shape's own font style is layered over the
		// node's text style when both exist, either one is used alone otherwise, and
		// StyleSet.EMPTY is used when neither exists, so callers never get null.
		if (styles == null)
		{
			FontStyle fontStyle = shapeData.getFontStyle ();
			// The node resolves this from the element's level; in SlideImpl that means the
			// layout's text style for getLevel().
			StyleSet framework = node.getTextStyle (this);
			if (fontStyle != null)
			{
				styles = new SlideStyleAdapter (fontStyle, this);
				if (framework != null)
					styles = new FallbackStyle (styles, framework);
			}
			else if (framework != null)
				styles = framework;
			else
				styles = StyleSet.EMPTY;
		}
		return styles;
	}

	@Override
	public ColorResolver getColorResolver ()
	{
		return this.shapeData.getColorResolver ();
	}

	@Override
	public PlaceholderType getBorder ()
	{
		return this.shapeData.getBorder ();
	}

	@Override
	public NameResolver getNameResolver ()
	{
		return node.getBackground ();
	}

	@Override
	public Presentation getContent ()
	{
		return node.getPresentation ();
	}

}
