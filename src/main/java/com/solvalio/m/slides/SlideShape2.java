/*
 * Wraps a TextShape as a ContainerElement, with a SlideNode context supplying text styles,
 * paragraph styles, the name resolver and the presentation. The text style is computed once. When
 * the shape has its own font style, a SlideStyleAdapter over it is layered in front of the
 * context's style through FallbackStyle. The layout is likewise built once, from the text body and
 * the context's paragraph style.
 */
package com.solvalio.m.slides;

import com.solvalio.drawing.model.ColorResolver;
import com.solvalio.drawing.model.ContainerElement;
import com.solvalio.drawing.model.ElementVisitor;
import com.solvalio.drawing.model.FallbackStyle;
import com.solvalio.drawing.model.LayoutModel;
import com.solvalio.drawing.model.NameResolver;
import com.solvalio.drawing.model.StyleSet;
import com.solvalio.drawing.model.PlaceholderType;
import com.solvalio.presentation.slide.Presentation;
import com.solvalio.presentation.slide.SlideNode;
import com.solvalio.presentation.render.model.FontStyle;
import com.solvalio.presentation.render.model.TextBody;
import com.solvalio.presentation.render.model.TextShape;

public class SlideShape2 implements ContainerElement {

	private TextShape shapeData;
	/**
	 * If the shape has no font style and the context returns null, this stays null and the lookup
	 * repeats on the next call.
	 */
	private StyleSet cachedStyle;
	/**
	 * A separate flag is needed because layout legitimately stays null for a shape without a text
	 * body; with the flag, that case is not re-checked on each call.
	 */
	private boolean layoutLoaded;
	private LayoutModel layout;
	private SlideNode context;

	public SlideShape2(SlideNode context, TextShape shapeData) {
		this.context = context;
		this.shapeData = shapeData;
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public StyleSet getStyleSet() {
		if (cachedStyle == null) {
			StyleSet textStyle = context.getTextStyle(this);
			FontStyle fontStyle = shapeData.getFontStyle();
			if (fontStyle != null) {
				cachedStyle = new SlideStyleAdapter(fontStyle, this);
				cachedStyle = new FallbackStyle(cachedStyle, textStyle);
			} else {
				cachedStyle = textStyle;
			}
		}
		return cachedStyle;
	}

	@Override
	public LayoutModel getLayout() {
		if (!layoutLoaded) {
			layoutLoaded = true;
			TextBody textBody = shapeData.getTextBody();
			if (textBody != null) {
				layout = new SlideShapeList(textBody, context.getStyle(this));
			}
		}
		return layout;
	}

	@Override
	public Integer getLevel() {
		return shapeData.getLevel();
	}

	@Override
	public boolean isVisible() {
		return shapeData.isVisible();
	}

	@Override
	public PlaceholderType getBorder() {
		PlaceholderType docType = shapeData.getPlaceholderType();
		// A visible shape with a text body but no placeholder type is treated as a body
		// placeholder for style lookups. In every other case the raw type, possibly null, is
		// returned.
		if (docType == null && isVisible() && shapeData.getTextBody() != null) {
			return PlaceholderType.body;
		}
		return docType;
	}

	@Override
	public ColorResolver getColorResolver() {
		return shapeData.getColorResolver();
	}

	@Override
	public NameResolver getNameResolver() {
		return context.getBackground();
	}

	@Override
	public Presentation getContent() {
		return context.getPresentation();
	}
}
