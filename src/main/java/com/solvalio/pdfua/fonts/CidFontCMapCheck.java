/*
 * Checks the CMap set-up of a form field's font when that font is a SimpleFont2. Where a CMap is
 * embedded, a WMode mismatch is reported, or thrown as a ConformanceException when the annotation
 * is dirty. Otherwise the result of hasValidCMap decides whether an invalid-CMap report is made.
 * The class also holds helpers that throw the WMode error and that embed a CMap through the page's
 * FontEmbedder.
 */
package com.solvalio.pdfua.fonts;

import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.SimpleFont2;

public class CidFontCMapCheck extends FontCheck {
	private static CidFontCMapCheck INSTANCE = new CidFontCMapCheck();
	
	public static CidFontCMapCheck getInstance() {
		return INSTANCE;
	}
	
	private CidFontCMapCheck() {
	}
	
	@Override
	public void check(FormFieldAnnotation an) throws ConformanceException {
		// Fonts that are not SimpleFont2 pass through without any report.
		FontBase2 font = an.getField().getFont();
		if (font instanceof SimpleFont2){
			SimpleFont2 cid = (SimpleFont2)font;
			if (cid.hasEmbeddedCMap()){
				// An embedded CMap without the expected WMode counts as a WMode mismatch. When
				// isDirty() is true, the exception is thrown before the report line is
				// reached.
				if (!cid.hasExpectedWMode()){
					if (an.isDirty()){	
						throwWModeMismatch(an); 
					}
					report("CID Font " + font.getFontName() + " has mismatched WModes in CMap dictionary and embedded CMap", an);
				}
			}
			else if (!hasValidCMap()){
				report("CID Font " + font.getFontName() + " has invalid CMap entry (neither embedded nor predefined)", an);
			}	
		}
	}
	
	private boolean hasValidCMap() {
		// Always returns true, so in check the branch that depends on it never reports.
		return true;
	}
	private void throwWModeMismatch(FormFieldAnnotation form) throws ConformanceException {
		// Always throws, and the form argument is not read.
		throw new ConformanceException("mismatched WModes");
	}
	
	/**
	 * Obtains the page's FontEmbedder, resolves the font dictionary and embeds the CMap named by
	 * its Encoding entry, returning without embedding when that name is empty.
	 */
	private void embedCMap(FormFieldAnnotation f) throws ConformanceException {
		FontBase2 font = f.getField().getFont();
		try {
			FontEmbedder embedder = ImagePlacer.contentsOf((PdfPage)f.getPageInfo().getPage());
			PdfDictionary fd = (PdfDictionary)font.getFontDict().resolve();
			String encodingName = fd.getResolved("Encoding").getText();
			if (encodingName.isEmpty())
				return;
			embedder.embedCMap(fd, encodingName);
		} catch (Exception x) {
			throw new ConformanceException(String.format("Could not embed CMap: %s", x.getMessage()));
		}
	}

	@Override
	public String getConformanceLevel() {
		return "CID Font does not have a valid CMap.";
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 31-006";
	}
}
