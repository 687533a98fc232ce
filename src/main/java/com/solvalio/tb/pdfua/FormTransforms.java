/*
 * Builds an affine transform from the graphics state's image matrix, shifted by its origin and
 * then vertically by textRise.
 */
package com.solvalio.tb.pdfua;

import com.solvalio.pdf.content.render.GraphicsState;

import java.awt.geom.AffineTransform;

public class FormTransforms {
	
	public static AffineTransform buildTransform(GraphicsState graphicsState) {
		AffineTransform ttm = new AffineTransform(graphicsState.imageParams.getMatrix());

		// Transform form to top-left coordinates
		double[] boxlc = graphicsState.imageParams.getOrigin();
		// Both shifts are concatenated onto the matrix: with an identity matrix, origin (10,20)
		// and textRise 5, the net translation is (10,25).
		ttm.translate(boxlc[0], boxlc[1]);
		ttm.translate(0, graphicsState.imageParams.textRise);
		
		return ttm;
	}
}
