package com.solvalio.pdf.annotation;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfString;

import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

/**
 * Undo of a callout's or text box's text (issue 44, point 3): the DA of an appearance drawn for
 * an empty text names a font of the appearance's /Resources /Font, instead of /null.
 */
public class FreeTextDefaultAppearanceTest {

	@Test
	public void emptyTextDANamesAFontOfTheAppearance() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		doc.addBlankPage(612, 792);
		Annotation freeText = new Annotation(792, doc.getResourceManager());
		freeText.setBounds(new Rectangle2D.Double(100, 100, 150, 40));
		freeText.setTextAndRefresh("", true);
		freeText.setNeedsAppearance(true);
		freeText.generateAppearance();

		String da = ((PdfString) freeText.getDictionary().getResolved("DA")).getString();
		String name = da.substring(da.indexOf('/') + 1, da.lastIndexOf(" Tf")).split(" ")[0];
		PdfDictionary ap = (PdfDictionary) ((PdfDictionary) freeText.getDictionary().getResolved("AP")).getResolved("N");
		PdfDictionary fonts = (PdfDictionary) ((PdfDictionary) ap.getResolved("Resources")).getResolved("Font");
		assertNotNull(fonts.getResolved(name), da);
	}
}
