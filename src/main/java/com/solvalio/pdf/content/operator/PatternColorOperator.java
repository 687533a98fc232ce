/*
 * Keeps a pattern painter together with the operator name and pattern name it was built with.
 * apply sets the painter as the stroke or fill paint on the processor state, and applyTo puts it
 * in the graphics state's stroke or fill color space field. writeTo writes the stored operator
 * name with the pattern name as its operand.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfName;

/**
 * Sets a named pattern as the stroke or fill paint.
 */
public class PatternColorOperator implements GraphicsStateOperator {
	private ShapePainter pattern;
	private boolean stroke;
	/**
	 * writeTo and getName both use this name, so they always agree.
	 */
	private String operatorName;
	private String patternName;
	
	public PatternColorOperator(ShapePainter pattern, boolean stroke, String operatorName, String patternName) {
		this.pattern = pattern;
		this.stroke = stroke;
		this.operatorName = operatorName;
		this.patternName = patternName;
	}
	
	@Override
	public void applyTo(GraphicsState graphicsState) {
		if (stroke) {
			graphicsState.strokeColorSpace = pattern;
		} else {
			graphicsState.fillColorSpace = pattern;
		}

	}

	@Override
	public void apply(ContentProcessor processor) {
		if (stroke) {
			processor.getState().setStrokePaint(pattern);
		} else {
			processor.getState().setFillPaint(pattern);
		}
	}
	
	@Override
	public void writeTo(ContentStreamWriter writer) {
		writer.writeNameOperator(operatorName, new PdfName(patternName));
	}

	@Override
	public ContentOperator copy() {
		// The copy shares the same painter object.
		return new PatternColorOperator(pattern, stroke, operatorName, patternName);
	}

	@Override
	public String getName() {
		return operatorName;
	}

	public ShapePainter getPattern() {
		return pattern;
	}
	
	public String getPatternName() {
		return patternName;
	}
}
