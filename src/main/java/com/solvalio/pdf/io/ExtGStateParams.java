package com.solvalio.pdf.io;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;

/**
 * Values of a graphics state parameter dictionary (ExtGState): stroking alpha (CA), non-stroking
 * alpha (ca) and blend mode (BM, omitted when null).
 */
public class ExtGStateParams {
	private final float strokeAlpha;
	private final float fillAlpha;
	private final String blendMode;

	public ExtGStateParams(float strokeAlpha, float fillAlpha, String blendMode) {
		this.strokeAlpha = strokeAlpha;
		this.fillAlpha = fillAlpha;
		this.blendMode = blendMode;
	}

	public float getStrokeAlpha() {
		return strokeAlpha;
	}

	public float getFillAlpha() {
		return fillAlpha;
	}

	public String getBlendMode() {
		return blendMode;
	}

	public PdfDictionary toDictionary() {
		PdfDictionary gs = new PdfDictionary();
		gs.putEntry("Type", new PdfName("ExtGState"));
		// CA and ca are always written, even when the value is 1.
		gs.putEntry("CA", new PdfNumber(strokeAlpha));
		gs.putEntry("ca", new PdfNumber(fillAlpha));
		// BM is left out when null, so the reader's default blend mode, Normal, applies.
		if (blendMode != null)
			gs.putEntry("BM", new PdfName(blendMode));
		return gs;
	}
}
