/*
 * Holds the text rise for the PDF Ts operator: execute sets it on the processor's text parameters,
 * apply sets it on a graphics state's image parameters, and negate flips its sign, so 3 becomes
 * -3.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class TextRiseOperator implements NegatableOperator {
	protected double rise;

	public TextRiseOperator(double rems) {
		this.rise = rems;
	}

	@Override
	public void execute(ContentProcessor cp) {
		cp.getState().textParams.textRise = rise;
	}

	@Override
	public void writeTo(ContentStreamWriter cw) {
		cw.writeOperator("Ts", rise);
	}
	
	@Override
	public void apply(GraphicsState gs) {
		gs.imageParams.textRise = rise;
	}

	@Override
	public ContentOperator copy() {
		return new TextRiseOperator(rise);
	}

	@Override
	public String getOperatorName() {
		return "Ts";
	}

	public double getRise() {
		return rise;
	}
	
	public void setRise(double rise) {
		this.rise = rise;
	}

	@Override
	public void negate() {
		rise = -rise;
	}
}
