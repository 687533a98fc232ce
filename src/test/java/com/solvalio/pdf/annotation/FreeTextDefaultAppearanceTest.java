package com.solvalio.pdf.annotation;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.font3.FontSource;
import com.solvalio.pdf.io.FontFamilyUtil;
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

	/** A system font named for the empty text leaves the text typed later embedded. */
	@Test
	public void textTypedAfterAnEmptyTextEmbedsItsSystemFont() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		doc.addBlankPage(612, 792);
		FontSource dejaVu = doc.getResourceManager().getPageSet().getConfig().findFont(null, "DejaVu Sans", false, false);
		assumeTrue(dejaVu != null && dejaVu.isLocal());
		Annotation freeText = new Annotation(792, doc.getResourceManager());
		freeText.setBounds(new Rectangle2D.Double(100, 100, 150, 40));
		freeText.setFont(new FontFamilyUtil("DejaVu Sans", 12));
		for (String text : new String[] { "", "Direct" }) {
			freeText.setTextAndRefresh(text, true);
			freeText.setNeedsAppearance(true);
			freeText.generateAppearance();
		}

		PdfDictionary ap = (PdfDictionary) ((PdfDictionary) freeText.getDictionary().getResolved("AP")).getResolved("N");
		PdfDictionary fonts = (PdfDictionary) ((PdfDictionary) ap.getResolved("Resources")).getResolved("Font");
		PdfDictionary f1 = (PdfDictionary) fonts.getResolved("f1");
		assertNotNull(((PdfDictionary) f1.getResolved("FontDescriptor")).getResolved("FontFile2"), f1.toString());
	}
}
