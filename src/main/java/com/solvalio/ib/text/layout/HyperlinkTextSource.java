/*
 * Adapts a TextLineBreaker over the given text to the TextLayoutSource contract. Each line the
 * breaker yields is wrapped in an IntegerBox built with the same settings. Exhaustion is read
 * straight from the breaker, and a clone is given the breaker's clone rather than the same
 * breaker.
 */
package com.solvalio.ib.text.layout;

import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout2.IntegerBox;
import com.solvalio.ib.layout2.LayoutItem;
import com.solvalio.ib.layout2.TextBox;

import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

public class HyperlinkTextSource implements TextLayoutSource {
	private TextLineBreaker source;

	public HyperlinkTextSource(AttributedString attributedText) {
		source = new TextLineBreaker(attributedText);
	}

	@Override
	public boolean isExhausted() {
		return source.isExhausted();
	}

	private HyperlinkTextSource(TextLineBreaker source) {
		this.source = source.clone();
	}

	@Override
	public HyperlinkTextSource clone() {
		return new HyperlinkTextSource(source);
	}

	@Override
	public List<? extends LayoutItem> readAll(LayoutSettings settings) throws LayoutException {
		// Converts every line the breaker returns, in order, into one box per line.
		List<TextBox> lines = source.readAll(settings);
		List<IntegerBox> integerBoxes = new ArrayList<IntegerBox>();
		for (TextBox textBox : lines) {
			integerBoxes.add(new IntegerBox(textBox, settings));
		}
		return integerBoxes;
	}

	@Override
	public Either<? extends LayoutItem, LayoutElement> readNext(LayoutSettings settings) throws LayoutException {
		IntegerBox item = null;
		// The breaker's Left value is cast to TextBox; when it is null, no box is built and the
		// returned Left holds null as well.
		TextBox line = (TextBox) source.readNext(settings).left();
		if (line != null) {
			item = new IntegerBox(line, settings);
		}
		return new Either.Left<LayoutItem, LayoutElement>(item);
	}

}
