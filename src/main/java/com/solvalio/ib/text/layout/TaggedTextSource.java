/*
 * Holds one line breaker and one label that every produced field shares. readAll converts all
 * remaining lines at once, while readNext converts them one at a time. Exhaustion comes from the
 * breaker, and a clone takes the breaker's clone together with the same label.
 */
package com.solvalio.ib.text.layout;

import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout2.LayoutItem;
import com.solvalio.ib.layout2.PageNumberField;
import com.solvalio.ib.layout2.TextBox;

import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a line breaker and turns each line it yields into a PageNumberField carrying the same
 * label.
 */
public class TaggedTextSource implements TextLayoutSource {
	private TextLineBreaker source;
	private String label;

	public TaggedTextSource(AttributedString text, String label) {
		source = new TextLineBreaker(text);
		this.label = label;
	}

	@Override
	public boolean isExhausted() {
		return source.isExhausted();
	}

	private TaggedTextSource(TextLineBreaker source, String label) {
		this.source = source.clone();
		this.label = label;
	}

	@Override
	public TaggedTextSource clone() {
		return new TaggedTextSource(source, label);
	}

	@Override
	public List<? extends LayoutItem> readAll(LayoutSettings settings) throws LayoutException {
		List<TextBox> boxes = source.readAll(settings);
		List<PageNumberField> textBoxes = new ArrayList<PageNumberField>();
		for (TextBox textBox : boxes) {
			// Lines keep the breaker's order, one field each.
			textBoxes.add(new PageNumberField(textBox, label, settings));
		}
		return textBoxes;
	}

	@Override
	public Either<? extends LayoutItem, LayoutElement> readNext(LayoutSettings settings) throws LayoutException {
		PageNumberField item = null;
		// When the breaker's Left holds null, no field is built and the returned Left holds null.
		TextBox line = (TextBox) source.readNext(settings).left();
		if (line != null) {
			item = new PageNumberField(line, label, settings);
		}
		return new Either.Left<LayoutItem, LayoutElement>(item);
	}
}
