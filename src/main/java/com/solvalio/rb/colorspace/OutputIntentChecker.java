package com.solvalio.rb.colorspace;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;

/**
 * This class looks through the PDF's Output Intents, and detects if it has any
 * intents that are rgb, cmyk, or neither.
 */
public class OutputIntentChecker {
	/***************************************************************************
	 * The document that will be inspected for Output Intents
	 **************************************************************************/
	private PdfDictionary document = null;

	/***************************************************************************
	 * @param document
	 * The document
	 **************************************************************************/
	public OutputIntentChecker(PdfDictionary document) {
		this.document = document;
	}

	/***************************************************************************
	 * Does this document have an RGB Output Intent
	 * 
	 * @return True if there is an Output Intent for RGB
	 **************************************************************************/
	public boolean hasRgbIntent() {
		return hasOutputIntent(ColorSpace.TYPE_RGB);
	}

	/***************************************************************************
	 * Does this document have a CMYK Output Intent
	 * 
	 * @return True if there is an Output Intent for CMYK
	 **************************************************************************/
	public boolean hasCmykIntent() {
		return hasOutputIntent(ColorSpace.TYPE_CMYK);
	}

	/***************************************************************************
	 * Checks the Output Intents of the document for one that matches the
	 * requested colorspace type
	 * 
	 * @param colorSpaceType
	 * The colorspace type
	 * 
	 * @return True if there is an Output Intent matching the colorspace type
	 **************************************************************************/
	private boolean hasOutputIntent(int colorSpaceType) {
		try {
			// Get the OutputIntents from the document
			PdfArray outputIntents = (PdfArray) document.getResolved("OutputIntents");

			// If the Document doesn't have an OutputIntents Array, nothing to do.
			if (outputIntents == null) {
				return false;
			}

			// Iterate the output intents and check if ColorSpace matches the
			// requested colorspace type
			for (int i = 0; i < outputIntents.size(); i++) {
				// Get the DestOutputProfile
				PdfDictionary outputIntent = (PdfDictionary) outputIntents.get(i);
				PdfObject destOutputProfile = outputIntent.getResolved("DestOutputProfile");
				// Only stream profiles are parsed; an intent without one is skipped rather than
				// ending the search.
				if (destOutputProfile != null && destOutputProfile instanceof PdfStream) {
					ICC_Profile iccProfile = ICC_Profile.getInstance(((PdfStream) destOutputProfile).getDecodedData());
					// The first matching profile wins; later intents are not examined.
					if (iccProfile.getColorSpaceType() == colorSpaceType) {
						return true;
					}
				}
			}

		} catch (Exception ex) {
			// Any failure is treated as no matching output intent
		}

		return false;
	}

}
