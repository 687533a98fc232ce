/*
 * Checks each text run's color space mode, halftone, transparency and transfer functions. Messages
 * are placed at the glyph bounds after the form and current transforms.
 */
package com.solvalio.tb.k.pdfx;

import com.solvalio.font3.GlyphSource;
import com.solvalio.pdf.content.operator.AbstractTextOperator;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.tb.pdfua.FormTransforms;
import com.solvalio.tb.pdfua.ImageRestrictionChecks;
import com.solvalio.tb.parser.ErrorHandler;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class TextColorCheck extends PdfxCheckBase {
	private boolean strictText;
	/**
	 * When true, text alpha and the soft mask are not examined.
	 */
	private boolean skipTransparency;

	/**
	 * The one-argument constructor leaves transparency checking on.
	 */
	public TextColorCheck(boolean strictText) {
		this(strictText, false);
	}

	public TextColorCheck(boolean strictText, boolean skipTransparency) {
		this.strictText = strictText;
		this.skipTransparency = skipTransparency;
	}

	@Override
	public String getDescription() {
		return "Check text colors for PDF/X compliance."; //$NON-NLS-1$
	}

	@Override
	public void checkPage(AbstractTextOperator textOperator, GraphicsState state, ErrorHandler errors, int pageIndex) {
		GlyphSource metrics = textOperator.getMetrics(state.imageParams);

		AffineTransform formTransform = FormTransforms.buildTransform(state);

		AffineTransform glyphTransform = new AffineTransform(state.transform);
		// Copying keeps state.transform untouched, and concatenate makes the form transform act on
		// points first.
		glyphTransform.concatenate(formTransform);

		Shape shape = metrics.getBounds();
		shape = glyphTransform.createTransformedShape(shape);

		checkTextDetails(state, errors, pageIndex, shape.getBounds2D());
	}

	private void checkTextDetails(GraphicsState state, ErrorHandler errors, int pageIndex, Rectangle2D bounds) {
		// With no paint, the color check is skipped while the remaining checks still run.
		if (state.strokePaint != null) {
			ImageRestrictionChecks.checkColorSpaceMode(state.strokePaint.color, strictText, "Text", errors, pageIndex, bounds);
		}
		ImageRestrictionChecks.checkHalftone(state.textState, errors, pageIndex, bounds);
		if (!skipTransparency) {
			// Text is always tested against fillAlpha, never strokeAlpha, along with the soft
			// mask.
			ImageRestrictionChecks.checkTransparency(state.fillAlpha, state.softMask, errors, pageIndex, bounds);
		}
		ImageRestrictionChecks.checkTransferFunctions(state, errors, pageIndex, bounds);
	}
}
