/*
 * Holds a horizontal text scaling as a fraction. It applies the value to the processor's text
 * state or to a GraphicsState's imageParams, and negate flips its sign.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ColorConstants;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class HorizontalScalingOperator implements NegatableOperator {
	/**
	 * Stored as a fraction, where 1.0 stands for 100 percent.
	 */
	protected double horizontalScaling;

	public HorizontalScalingOperator(double horizontalScaling) {
		this.horizontalScaling = horizontalScaling;
	}

	public void apply(ContentProcessor processor) {
		ColorConstants rs = processor.getRenderState();

		rs.textState.horizontalScale = horizontalScaling;
	}

	public void write(ContentStreamWriter writer) {
		// Converts back to a percentage for Tz, so 0.8 is written as 80.
		writer.writeNumberOperator("Tz", horizontalScaling * 100.0);
	}

	public void applyToState(GraphicsState gs) {
		gs.imageParams.horizontalScale = horizontalScaling;
	}

	public ContentOperator copy() {
		return new HorizontalScalingOperator(horizontalScaling);
	}

	public String getOperatorName() {
		return "Tz";
	}

	public double getHorizontalScaling() {
		return horizontalScaling;
	}

	public void setHorizontalScaling(double horizontalScaling) {
		this.horizontalScaling = horizontalScaling;
	}

	@Override
	public void negate() {
		// Negating twice restores the original value; for example, 0.8 becomes -0.8 and then 0.8
		// again.
		horizontalScaling = -horizontalScaling;
	}

}
