/*
 * Reports painting done under a blend mode other than Normal or Compatible, and places the message
 * at the painted area. Text, fills, strokes and images compute bounds from the current transform,
 * while forms report with no location. Every entry point shares one private test.
 */
package com.solvalio.tb.k.pdfx;

import com.solvalio.font3.GlyphSource;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.AbstractTextOperator;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.tb.pdfua.FormTransforms;
import com.solvalio.tb.parser.ErrorHandler;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class BlendModeCheck extends PdfxCheckBase {

	@Override
	public String getDescription() {
		return "PDF/X does not allow blend modes other than Normal or Compatible."; //$NON-NLS-1$
	}

	/**
	 * Nothing is reported when state.font is null. A null mode matches neither allowed name, so it
	 * is reported as "Blend mode of null".
	 */
	private void checkBlendMode(GraphicsState state, ErrorHandler errors, int pageIndex, Rectangle2D bounds) {
		if (state.font != null) {
			String mode = state.font.getBlendMode();

			if (!"Normal".equals(mode) && !"Compatible".equals(mode)) {
				errors.addMessageAt("Transparency not permitted", "Blend mode of " + mode + " is used.", pageIndex, bounds); //$NON-NLS-2$
			}
		}
	}

	@Override
	public void checkPage(AbstractTextOperator textOperator, GraphicsState state, ErrorHandler errors, int pageIndex) {
		GlyphSource metrics = textOperator.getMetrics(state.imageParams);

		AffineTransform formTransform = FormTransforms.buildTransform(state);

		// Copy first so that concatenating does not alter the shared graphics state. Concatenate
		// applies the form transform to points before state.transform.
		AffineTransform glyphTransform = new AffineTransform(state.transform);
		glyphTransform.concatenate(formTransform);

		Shape shape = metrics.getBounds();
		shape = glyphTransform.createTransformedShape(shape);

		checkBlendMode(state, errors, pageIndex, shape.getBounds2D());
	}

	@Override
	public void checkFilledShape(Shape shape, GraphicsState state, ErrorHandler errors, int pageIndex) {
		checkBlendMode(state, errors, pageIndex, state.transform.createTransformedShape(shape).getBounds2D());
	}

	@Override
	public void checkStrokedShape(Shape shape, GraphicsState state, ErrorHandler errors, int pageIndex) {
		checkBlendMode(state, errors, pageIndex, state.transform.createTransformedShape(shape).getBounds2D());
	}

	@Override
	public void checkImage(PdfStream image, GraphicsState state, ErrorHandler errors, int pageIndex, PageResources pageResources, PageResourceManager resourceManager) throws PDFException {
		// An image fills the unit square of its own space, so mapping 0,0 to 1,1 through the
		// current transform gives its painted area. For example, a 200 by 100 scale yields a 200
		// by 100 rectangle.
		checkBlendMode(state, errors, pageIndex, state.transform.createTransformedShape(new Rectangle2D.Double(0, 0, 1, 1)).getBounds2D());
	}

	@Override
	public void checkForm(PdfStream formStream, GraphicsState state, ErrorHandler errors, int pageIndex, PageResources pageResources, PageResourceManager resourceManager) throws PDFException {
		// Forms pass null bounds, so the message carries no rectangle.
		checkBlendMode(state, errors, pageIndex, null);
	}
}
