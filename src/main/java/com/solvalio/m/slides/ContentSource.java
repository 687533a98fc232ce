/*
 * Adapts a rendering-model Paragraph2 to the ContentEntry interface. Paragraph properties are
 * wrapped in a new TextFormat on every call, and items pass straight through from the paragraph.
 */
package com.solvalio.m.slides;

import com.solvalio.drawing.model.ContentEntry;
import com.solvalio.drawing.model.LayoutModel;
import com.solvalio.drawing.model.ParagraphProperties2;
import com.solvalio.presentation.render.model.Paragraph2;

import java.util.List;

public class ContentSource implements ContentEntry {

	private Paragraph2 data;
	private LayoutModel style;

	public ContentSource(Paragraph2 data, LayoutModel style) {
		this.data = data;
		this.style = style;
	}

	@Override
	public ParagraphProperties2 getParagraph() {
		return new TextFormat(data.getParagraphStyle());
	}

	@Override
	public List<Object> getItems() {
		return data.getItems();
	}
}
