/*
 * Carries a J line-cap value. apply passes it to processor.setLineCap, write emits it as an
 * integer operand, and applyToState stores it in a GraphicsState field.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class LineCapOperator implements GraphicsStateOperator {
	/**
	 * Passed through as given; no range check is made on the value.
	 */
	private int lineCap;

	public LineCapOperator(int lineCap) {
		this.lineCap = lineCap;
	}

	@Override
	public void applyToState(GraphicsState gs) {
		gs.fillRenderingIntent = lineCap;
	}

	@Override
	public void apply(ContentProcessor processor) {
		processor.setLineCap(lineCap);
	}

	@Override
	public void write(ContentStreamWriter writer) {
		writer.writeIntOperator("J", lineCap);
	}

	@Override
	public ContentOperator copy() {
		return new LineCapOperator(lineCap);
	}

	@Override
	public String getOperatorName() {
		return "J";
	}

}
