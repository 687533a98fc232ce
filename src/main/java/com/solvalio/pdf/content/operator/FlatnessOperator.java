/*
 * Holds the tolerance for the PDF i operator: apply copies it into a graphics state as a float,
 * writeTo emits it as i, and executing changes nothing.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class FlatnessOperator implements GraphicsStateOperator {
	private double flatness;

	public FlatnessOperator(double flat) {
		this.flatness = flat;
	}

	@Override
	public void apply(GraphicsState cs) {
		cs.flatness = (float) flatness;
	}
	
	/**
	 * Executing touches neither the processor nor its state; only apply stores the value.
	 */
	@Override
	public void execute(ContentProcessor cp) {
		
	}

	@Override
	public void writeTo(ContentStreamWriter cw) {
		cw.writeOperator("i", flatness);
	}

	@Override
	public ContentOperator copy() {
		return new FlatnessOperator(flatness);
	}

	@Override
	public String getOperatorName() {
		return "i";
	}
}
