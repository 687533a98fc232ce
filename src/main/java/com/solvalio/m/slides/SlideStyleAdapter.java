/*
 * Presents a FontStyle as a StyleSet: position, fill, style group, content group and appearance
 * come straight from the FontStyle, while the name resolver comes from the separate element passed
 * in. Nothing is copied; each getter reads its delegate at call time.
 */
package com.solvalio.m.slides;

import com.solvalio.drawing.model.Appearance;
import com.solvalio.drawing.model.ContentGroup;
import com.solvalio.drawing.model.Element2;
import com.solvalio.drawing.model.FillStyle;
import com.solvalio.drawing.model.NameResolver;
import com.solvalio.drawing.model.Positioning;
import com.solvalio.drawing.model.StyleGroup;
import com.solvalio.drawing.model.StyleSet;
import com.solvalio.presentation.render.model.FontStyle;

public class SlideStyleAdapter implements StyleSet {

	private FontStyle slide;
	private Element2 paragraph;


	public SlideStyleAdapter(FontStyle slide, Element2 paragraph) {
		this.slide = slide;
		this.paragraph = paragraph;
	}

	
	@Override
	public Positioning getPosition() {
		return this.slide.getPositioning();
	}

	
	@Override
	public FillStyle getFill() {
		return this.slide.getFill();
	}

	
	@Override
	public StyleGroup getStyleGroup() {
		return this.slide.getStyleGroup();
	}

	
	@Override
	public ContentGroup getContentGroup() {
		return this.slide.getContentGroup();
	}


	@Override
	public NameResolver getResolver() {
		// The only value not drawn from the FontStyle, so color names resolve through the
		// element's resolver.
		return this.paragraph.getNameResolver();
	}


	@Override
	public Appearance getAppearance() {
		return this.slide.getAppearance();
	}

}
