package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;

/**
 * The parameters for a graphics state in the PDF. It is built from a PdfDictionary
 * 
 *
 */
public class GraphicsStateParams extends PdfDictionary {

	private static final String STROKE_ALPHA_KEY = "CA"; //$NON-NLS-1$
	private static final String FILL_ALPHA_KEY = "ca"; //$NON-NLS-1$
	private static final String BLEND_MODE_KEY = "BM"; //$NON-NLS-1$
	
	/**
	 * Creates an external graphics state dictionary. Negative opacities and a
	 * null blend mode are left out.
	 */
	public GraphicsStateParams(double fillOpacity, double strokeOpacity, String blendMode) {
		// A negative opacity means "leave out". For example -1 writes no ca entry, so
		// getFillOpacity returns 1. Values above 1 are stored as given.
		if (fillOpacity >= 0) {
			putEntry(FILL_ALPHA_KEY, new PdfNumber(fillOpacity));
		}
		
		if (strokeOpacity >= 0) {
			putEntry(STROKE_ALPHA_KEY, new PdfNumber(strokeOpacity));
		}
		
		if (blendMode != null) {
			putEntry(BLEND_MODE_KEY, new PdfName(blendMode));
		}
		
		putEntry("Type", new PdfName("ExtGState"));  //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Gets the fill opacity value in the graphics state. Will return
	 * 1 if the value is not set.
	 */
	public double getFillOpacity() throws PDFException {
		// An entry that is not a PdfNumber throws ClassCastException here.
		PdfNumber pn = (PdfNumber) getResolvedExact(FILL_ALPHA_KEY);
		if (pn == null) {
			return 1;
		}
		
		return pn.getValue();
	}
	
	/**
	 * Gets the stroke opacity value in the graphics state. Will return
	 * 1 if the value is not set.
	 */
	public double getStrokeOpacity() throws PDFException {
		PdfNumber pn = (PdfNumber) getResolvedExact(STROKE_ALPHA_KEY);
		if (pn == null) {
			return 1;
		}
		
		return pn.getValue();
	}
	
	
	/**
	 * Gets the blend mode in the graphics state. Will return
	 * null if a blend mode is not set.
	 */
	public String getBlendMode() throws PDFException {
		PdfName pn = (PdfName) getResolvedExact(BLEND_MODE_KEY);
		if (pn != null) {
			return pn.getName();
		}
		return null;
	}

	
	/**
	 * Compares effective values, so a missing CA equals an explicit 1. Type and any other entries
	 * are ignored, and a PDFException makes the objects unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof GraphicsStateParams) {
			try {
				GraphicsStateParams params = (GraphicsStateParams) obj;

				if (params.getStrokeOpacity() != getStrokeOpacity()) {
					return false;
				}

				if (params.getFillOpacity() != getFillOpacity()) {
					return false;
				}
				
				String thisBlendMode = getBlendMode();
				String thatBlendMode = params.getBlendMode();
				// Two missing blend modes count as equal.
				if (thisBlendMode == null && thatBlendMode == null) {
					return true;
				} else if (thisBlendMode == null || thatBlendMode == null) {
					return false;
				}
				
				if (!thisBlendMode.equals(thatBlendMode)) {
					return false;
				}
				
				return true; 
			} catch (PDFException e) {
				return false;
			}
		} else {
			return false;
		}
	}
}
