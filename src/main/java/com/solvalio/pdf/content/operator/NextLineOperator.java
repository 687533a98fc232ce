/*
 * Moves to the start of the next text line by asking the text parameters to reset the line, in the
 * processor state or a GraphicsState, and writes T*.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

/**
 * Moves to the start of the next text line (T*).
 */
public class NextLineOperator implements NegatableOperator {

	@Override
	public void apply(ContentProcessor processor) {
		processor.getState().params.resetLine();
	}
	
	@Override
	public void writeTo(ContentStreamWriter writer) {
		writer.writeOperator("T*"); //$NON-NLS-1$
	}

	@Override
	public void applyTo(GraphicsState graphicsState) {
		graphicsState.imageParams.resetLine();
		
	}

	@Override
	public ContentOperator copy() {
		return new NextLineOperator();
	}

	@Override
	public String getName() {
		return "T*"; //$NON-NLS-1$
	}

	/**
	 * T* has no operands, so there is nothing to negate.
	 */
	@Override
	public void negate() {
		//do nothing
		
	}


}
