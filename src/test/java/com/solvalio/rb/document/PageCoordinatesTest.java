package com.solvalio.rb.document;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;

public class PageCoordinatesTest {

	/**
	 * Builds an explicit destination: the page slot, the mode name, then the mode's numbers.
	 */
	private static PdfArray dest(String mode, double... params) {
		PdfArray arr = new PdfArray();
		arr.add(new PdfNumber(0));
		arr.add(new PdfName(mode));
		for (double p : params)
			arr.add(new PdfNumber(p));
		return arr;
	}

	@Test
	public void xyzDestinationGivesItsZoom() throws Exception {
		PageCoordinates c = new PageCoordinates(null, NamedDestinations.destParams(dest("XYZ", 10, 700, 1.5)));
		// The third XYZ number is the zoom.
		assertEquals(1.5, c.getZoom(), 1e-9);
	}

	@Test
	public void unspecifiedZoomAndFitModesKeepTheZoom() throws Exception {
		// A missing zoom entry becomes -1 in the parameters and means "keep the zoom".
		assertEquals(0, new PageCoordinates(null, NamedDestinations.destParams(dest("XYZ", 10, 700))).getZoom(), 0.0);
		// Fit has no numbers at all, and the zoom reported is 0.
		assertEquals(0, new PageCoordinates(null, NamedDestinations.destParams(dest("Fit"))).getZoom(), 0.0);
		// FitR keeps left and top, its last slot is fixed at -1.
		assertEquals(0, new PageCoordinates(null, NamedDestinations.destParams(dest("FitR", 1, 2, 3, 4))).getZoom(), 0.0);
	}
}
