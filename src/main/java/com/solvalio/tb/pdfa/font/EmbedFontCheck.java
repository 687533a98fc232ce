package com.solvalio.tb.pdfa.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.font3.AppearanceState;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.font3.FontBase2;
import com.solvalio.db.font.FontCacheEntry;
import com.solvalio.db.font.UnicodeFontCache;
import com.solvalio.db.compliance.ComplianceOptions;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ConversionStep;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.util.LicenseValidator;

import java.util.Iterator;
import java.util.Map;

/**
 * Our conformance check for embedding fonts.  This supports embedding
 * and using a whole family font, or just using a subset.
 *
 */
public class EmbedFontCheck extends com.solvalio.tb.pdfa.font.FontEmbedder implements ConversionStep {
	private UnicodeFontCache fontEmbedder;
	/**
	 * Used to do the work of embedding fonts.
	 */
	private FontEmbedder fontWriter;


	/**
	 * embedding use whole family, or subset
	 */
	private boolean subsetOnly = false;

	private ComplianceOptions resourceMap;

	/**
	 * Constructor
	 * @param subsetOnly  Whether or not we desire a subset of a font instead of embedding the whole family
	 */
	public EmbedFontCheck(boolean subsetOnly) {
		fontEmbedder = new UnicodeFontCache();
		this.subsetOnly = subsetOnly;
	}

	/**
	 * @param a The annotation we came from
	 * @throws ConformanceException An error occurred trying to determine if the annotation needs
	 * to be marked dirty
	 */
	@Override
	public void checkEmbedding (FormFieldAnnotation a) throws ConformanceException {

		// The embedder and resource map are taken from the first annotation seen and then reused
		// for every later annotation.
		if (fontWriter == null) {
			PdfPage pge = (PdfPage) a.getPageInfo().getPage();
			fontWriter = ImagePlacer.contentsOf(pge);
			resourceMap = (ComplianceOptions) a.getDatabase().getSignatureInfo();
		}

		StringBuilder unembeddable = new StringBuilder();
		FontEmbedder.EmbedCallback fi = findEmbeddedFont(a, unembeddable, resourceMap);
		// A font with no embeddable match is reported and handed to ignoreFont. It is then left
		// out of decoding, so embedAll never writes it.
		if (fi == null) {
			FontBase2 f = a.getField().getFont();
			String s = "Font " + f.getFontName() + " can not be embedded.";
			if (unembeddable.length() > 0)
				s += " " + unembeddable.toString();
			LicenseValidator.debugPrint(s);
			a.addField("Embedded Fonts", s, false);
			try {
				fontEmbedder.ignoreFont(a);
			} catch (PDFException e) {
				LicenseValidator.rethrowIfDev(new RuntimeException(e));
			}
			return;
		}

		// A decoding failure is reported on the annotation rather than thrown, so the remaining
		// fonts still get checked.
		try {
			fontEmbedder.decodeUnicode(a, fi);
		} catch (PDFException e) {
			FontBase2 f = a.getField().getFont();
			a.addField("Embedded Fonts", "Font " + f.getFontName() + " can not be embedded: " + e.getMessage(), false);
		}
	}
	
	private void embedAll() throws PDFException {
		Iterator<Map.Entry<PdfDictionary, FontCacheEntry>> iterateFontMappings = fontEmbedder.iterateFontMappings();
		while (iterateFontMappings.hasNext()) {
			Map.Entry<PdfDictionary, FontCacheEntry> f = iterateFontMappings.next();
			AppearanceState as = new AppearanceState();
			as.setLevel(AppearanceState.LEVEL_LOW);
			as.setActive(false);
			as.setVisible(false);
			// Any existing FontFile, FontFile2 or FontFile3 is stripped before re-embedding. The
			// result tells embedFont whether a program was there before.
			boolean strip = stripFontFile(f.getKey());
			f.getValue().getEncoding().writeTo(f.getValue().getUnicodeMap(), as, strip, subsetOnly);
		}
	}

	
	/**
	 * Remove all font data - if it's already been embedded, let's clean it up
	 * @param fontDict the font dictionary to remove font program from
	 * @throws PDFException Error examining the font
	 * @return true if we found and removed font program.  Otherwise, false is returned.
	 */
	private static boolean stripFontFile(PdfDictionary fontDict) throws PDFException {
		PdfDictionary fontDescr = null;
		PdfObject subType = fontDict.getResolved("Subtype");
		// For a Type0 font, the descriptor is read from the first descendant font, because the
		// Type0 dictionary itself has none.
		if (subType != null && subType.isNameEqual("Type0")) {
			PdfArray da = (PdfArray) fontDict.getResolved("DescendantFonts");
			PdfDictionary desc = (PdfDictionary) da.get(0);
			fontDescr = (PdfDictionary) desc.getResolved("FontDescriptor");
		} else {
			fontDescr = (PdfDictionary) fontDict.getResolved("FontDescriptor");
		}
		
		boolean res = false;
		if (fontDescr != null) {
			if (fontDescr.getResolved("FontFile") != null) {
				fontDescr.removeIgnoreCase("FontFile");
				res = true;
			}

			if (fontDescr.getResolved("FontFile2") != null) {
				fontDescr.removeIgnoreCase("FontFile2");
				res = true;
			}
			
			if (fontDescr.getResolved("FontFile3") != null) {
				fontDescr.removeIgnoreCase("FontFile3");
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * All embedding is deferred to this step, so it runs only after every annotation has been
	 * checked.
	 */
	@Override
	public void execute() throws ConformanceException {
		try {
			embedAll();
		} catch (PDFException e) {
			throw new ConformanceException(e.getMessage());
		} 

	}
}
