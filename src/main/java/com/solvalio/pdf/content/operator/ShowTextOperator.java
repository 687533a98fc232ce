/*
 * Moves to the next text line and then shows a string, all as one operator. On a processor it
 * advances the text state line before painting, and replaying it advances imageParams. Item
 * expansion puts a separate NextLineOperator ahead of the inherited items.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.rb.document.LayerVisibilityChange;

import java.util.List;

public class ShowTextOperator extends TextShowOperator implements NegatableOperator {

	public ShowTextOperator(char[] chars, LayerVisibilityChange optionalContents[]) {
		super(chars, optionalContents);
	}

	@Override
	public void apply(ContentProcessor contentProcessor) {
		// Any hidden layer in resources stops both the line move and the painting.
		if (resources != null) {
			for (int i = 0; i < resources.length; i++) {
				if (resources[i] != null && !resources[i].isVisible()) {
					return;
				}
			}
		}

		// The line move must come first so the glyphs start on the new line.
		contentProcessor.getState().textState.newLine();
		paintText(contentProcessor);
	}

	@Override
	public void writeTo(ContentStreamWriter contentStreamWriter) {
		contentStreamWriter.moveNextLineShowText(chars);
	}

	@Override
	public void applyTo(GraphicsState graphicsState) {
		graphicsState.imageParams.newLine();
	}

	@Override
	protected void addOffsetItems(List<ContentOperator> ops, GraphicsParams state) {
		// The next-line step goes before the inherited offset items, so the split sequence keeps
		// this operator's order.
		ops.add(new NextLineOperator());
		super.addOffsetItems(ops, state);
	}

	@Override
	public void addItems(List<ContentOperator> ops) {
		ops.add(new NextLineOperator());
	}

	@Override
	public void negate() {
	}

}
