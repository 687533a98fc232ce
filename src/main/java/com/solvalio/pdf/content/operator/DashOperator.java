package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

/**
 * Operator for the PDF "d" dash pattern. The array is held by reference, not copied, so later
 * edits to the caller's array show up here.
 */
public class DashOperator implements GraphicsStateOperator {
	protected float dashArray[];
	protected float phase;

	private final float phaseLimit = 2.6E8F;

	public DashOperator(float dashArray[], float phase) {
		this.dashArray = dashArray;
		// Negative phases are clamped to zero.
		this.phase = phase < 0 ? 0 : phase;

		// Very large phases are reduced to one period of the dash pattern
		if (this.phase > phaseLimit) {
			// If the dash pattern is specified by an odd number of elements,
			// the array shall be concatenated with a second copy of itself
			// before phase is applied.
			if (this.dashArray != null) {
				float length = 0;
				for (int i = 0; i < this.dashArray.length; i++)
					length += this.dashArray[i];
				// An odd-length pattern repeats only after two passes, so one period is twice the
				// sum; for example [3, 2, 4] sums to 9, giving a period of 18.
				if ((this.dashArray.length % 2) == 1)
					length = length * 2;
				// If the array is empty or sums to zero, the length is 0 and the float remainder
				// becomes NaN.
				this.phase = this.phase % length;
			}
		}
	}

	@Override
	public void apply(ContentProcessor contentProcessor) {
		contentProcessor.setDash(dashArray, phase);
	}

	@Override
	public void writeTo(ContentStreamWriter contentStreamWriter) {
		// A null array is written as an empty array, which gives a solid line.
		if (dashArray == null) {
			contentStreamWriter.setDashPattern(new float[0], phase);
		} else {
			contentStreamWriter.setDashPattern(dashArray, phase);
		}
	}

	@Override
	public ContentOperator copy() {
		return new DashOperator(dashArray, phase);
	}

	@Override
	public String getName() {
		return "d";
	}

	@Override
	public void applyTo(GraphicsState graphicsState) {
		graphicsState.lineWidth = phase;
		graphicsState.colorComponents = dashArray;
	}
}
