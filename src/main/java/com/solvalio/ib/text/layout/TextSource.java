/*
 * Wraps a TextLineBreaker and turns each line it yields into a WrappedIntegerBox. Exhaustion comes
 * from the breaker, and a clone takes the breaker's clone. readAll converts all remaining lines in
 * order, while readNext converts one line per call.
 */
package com.solvalio.ib.text.layout;

import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout2.LayoutItem;
import com.solvalio.ib.layout2.TextBox;
import com.solvalio.ib.layout2.WrappedIntegerBox;

import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

public class TextSource implements TextLayoutSource {
	private TextLineBreaker source;

	public TextSource(AttributedString text) {
		source = new TextLineBreaker(text);
	}

	@Override
	public boolean isExhausted() {
		return source.isExhausted();
	}

	private TextSource(TextLineBreaker source) {
		this.source = source.clone();
	}

	@Override
	public TextSource clone() {
		return new TextSource(source);
	}

	@Override
	public List<? extends LayoutItem> readAll(LayoutSettings settings) throws LayoutException {
		List<TextBox> lines = source.readAll(settings);
		List<WrappedIntegerBox> wrappedIntegerBoxes = new ArrayList<WrappedIntegerBox>();
		for (TextBox textBox : lines) {
			// Here each box is built from the line and that line's parent box, whereas readNext
			// builds it from the line and the settings.
			wrappedIntegerBoxes.add(new WrappedIntegerBox(textBox, textBox.getParentBox()));
		}
		return wrappedIntegerBoxes;
	}

	@Override
	public Either<? extends LayoutItem, LayoutElement> readNext(LayoutSettings settings) throws LayoutException {
		WrappedIntegerBox items = null;
		// When the breaker's Left holds null, no box is built and the returned Left holds null.
		TextBox line = (TextBox) source.readNext(settings).left();
		if (line != null) {
			items = new WrappedIntegerBox(line, settings);
		}
		return new Either.Left<LayoutItem, LayoutElement>(items);
	}

}
