/*
 * Checks each filled or stroked path for color space mode, transparency, halftone and transfer
 * functions. The path's bounds under the current transform serve as the message location. Strict
 * mode is passed to the color check, and the transparency check can be switched off.
 */
package com.solvalio.tb.k.pdfx;

import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.tb.pdfua.ImageRestrictionChecks;
import com.solvalio.tb.parser.ErrorHandler;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class ShapeColorCheck extends PdfxCheckBase {
	private boolean strictColors;
	/**
	 * Turns off only the transparency step; the color, halftone and transfer checks still run.
	 */
	private boolean skipTransparency;
	final protected static String transparencyTitle = "Transparency not permitted"; //$NON-NLS-1$

	public ShapeColorCheck(boolean strictColors) {
		this(strictColors, false);
	}

	public ShapeColorCheck(boolean strictColors, boolean skipTransparency) {
		this.strictColors = strictColors;
		this.skipTransparency = skipTransparency;
	}

	@Override
	public String getDescription() {
		return "Check shape colors for PDF/X compliance."; //$NON-NLS-1$
	}

	@Override
	public void checkFilledShape(Shape shape, GraphicsState state, ErrorHandler errors, int pageIndex) {
		// Bounds come from state.transform alone, with no form transform added.
		Rectangle2D bounds = state.transform.createTransformedShape(shape).getBounds2D();
		
		ImageRestrictionChecks.checkColorSpaceMode(state.strokePaint.color, strictColors, "Filled shape", errors, pageIndex, bounds);
		if (!skipTransparency) {
			// Fills test fillAlpha while strokes below test strokeAlpha, and both share the same
			// soft mask.
			ImageRestrictionChecks.checkTransparency(state.fillAlpha, state.softMask, errors, pageIndex, bounds);
		}
		ImageRestrictionChecks.checkHalftone(state.textState, errors, pageIndex, bounds);
		ImageRestrictionChecks.checkTransferFunctions(state, errors, pageIndex, bounds);
	}

	@Override
	public void checkStrokedShape(Shape shape, GraphicsState state, ErrorHandler errors, int pageIndex) {
		// Same sequence as for fills, differing only in the label, paint and alpha passed.
		Rectangle2D bounds = state.transform.createTransformedShape(shape).getBounds2D();

		ImageRestrictionChecks.checkColorSpaceMode(state.fillPaint.color, strictColors, "Stroked shape", errors, pageIndex, bounds);
		if (!skipTransparency) {
			ImageRestrictionChecks.checkTransparency(state.strokeAlpha, state.softMask, errors, pageIndex, bounds);
		}
		ImageRestrictionChecks.checkHalftone(state.textState, errors, pageIndex, bounds);
		ImageRestrictionChecks.checkTransferFunctions(state, errors, pageIndex, bounds);
	}
}
