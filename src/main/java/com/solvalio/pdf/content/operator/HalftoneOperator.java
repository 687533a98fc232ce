/*
 * Carries halftone settings through a content stream edit with no effect on rendering or output.
 * Both apply and writeTo do nothing, so a rewritten stream drops the HT operator.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class HalftoneOperator implements GraphicsStateOperator {
	/**
	 * Pair of screen frequency and name, both set only in the constructor.
	 */
	public static class HalftoneSettings {
		private int frequency = 0;
		private String name = null;

		public HalftoneSettings(int frequency, String name) {
			super();
			this.frequency = frequency;
			this.name = name;
		}

		public int getFrequency() {
			return frequency;
		}

		public String getName() {
			return name;
		}
	}

	private HalftoneSettings halftone;

	public HalftoneOperator(HalftoneSettings halftone) {
		this.halftone = halftone;
	}

	@Override
	public void apply(ContentProcessor contentProcessor) {
		// Halftones are not used when rendering
	}

	@Override
	public void writeTo(ContentStreamWriter contentStreamWriter) {
		// Nothing is written for halftones
	}

	@Override
	public ContentOperator copy() {
		// The copy shares the same settings object, which cannot change after construction.
		return new HalftoneOperator(halftone);
	}

	@Override
	public void applyTo(GraphicsState graphicsState) {
		graphicsState.textState = this;
	}

	@Override
	public String getName() {
		return "HT";
	}

	public HalftoneSettings getHalftone() {
		return halftone;
	}

}
