package com.solvalio.pdf.content.operator;

import java.awt.geom.Point2D;

import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

/**
 * Sets the stroke line width. apply may widen the width, based on render hints and the current
 * graphics transform, before passing it to processor.setLineWidth. write always emits the stored,
 * unadjusted width, and applyToState stores this operator in the GraphicsState.
 */
public class StrokeStyle implements GraphicsStateOperator {

	/**
	 * A vector of unit length at 45 degrees; its length after deltaTransform measures how much the
	 * current transform scales distances.
	 */
	private static final Point2D UNIT_DIAGONAL = new Point2D.Float((float)Math.sqrt(.5),(float)Math.sqrt(.5)); 
	/**
	 * The minimum width as measured after transformation by the current graphics transform.
	 */
	private final static float MIN_LINE_WIDTH = .5f;
	protected float lineWidth;

	public StrokeStyle(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	@Override
	public void apply(ContentProcessor processor) {
		float newWidth = lineWidth;

		if (PDFRenderHints.isIgnoreLineWeights()){
			// With the ignore-line-weights hint, every line gets the minimum transformed width
			// whatever its own width. For example, a scale of 2 gives a = 2 and a width of 0.25.
			// If a is zero, the float division yields infinity.
			Point2D p = processor.graphics.getTransform().deltaTransform(UNIT_DIAGONAL, null);
			
			float a = (float)p.distance(0.0, 0.0);
			newWidth = MIN_LINE_WIDTH / a;
		} else if (PDFRenderHints.isEnhanceThinLines()) {
			// Determine if the line width is smaller than the minimum line width for
        	// current resolution
			float a = (float)processor.graphics.getTransform()
			.deltaTransform(UNIT_DIAGONAL, null).distance(0.0, 0.0);
			
			// Only lines narrower than the minimum are widened. For example, with a = 1 a width of
			// 0.3 becomes 0.5, while a width of 1.0 is kept.
			if (a * newWidth < MIN_LINE_WIDTH) {
				// Enhance the line weight the minimum permitted for current
				// resolution
				newWidth = MIN_LINE_WIDTH / a;
			}
		}
			
		processor.setLineWidth(newWidth);
	}
	
	@Override
	public void write(ContentStreamWriter writer) {
		writer.writeNumberOperator("w", lineWidth);
	}

	@Override
	public ContentOperator copy() {
		return new StrokeStyle(lineWidth);
	}

	public float getLineWidth() {
		return lineWidth;
	}

	@Override
	public void applyToState(GraphicsState gs) {
		gs.stroke = this;
	}

	@Override
	public String getOperatorName() {
		return "w";
	}

}
