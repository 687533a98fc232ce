package com.solvalio.pdfua.fonts;

import com.solvalio.font3.FontBase2;
import com.solvalio.font3.SimpleFont2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;

/**
 * 
 * PDF/UA Matterhorn Checkpoint 31-001, 31-002 and 31-003
 * The CIDSystemInfo used by the CMap of a Type 0 font shall be consistent with the CIDSystemInfo
 * of the font dictionary, and the supplement of the descendant CID font shall not be lower than the CMap's.
 *
 */
public class CidSystemInfoCheck extends FontCheck {
	/**
	 * One shared instance; the check keeps no per-document state, so it can be reused across
	 * documents.
	 */
	private static final CidSystemInfoCheck instance = new CidSystemInfoCheck();
	
	public static CidSystemInfoCheck getInstance() {
		return instance;
	}
	
	private CidSystemInfoCheck() {
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 31-001, 31-002, and 31-003";
	}

	@Override
	public void check(FormFieldAnnotation field) throws ConformanceException, PDFException {
		FontBase2 font = field.getField().getFont();
		
		if (font instanceof SimpleFont2) {
			SimpleFont2 simpleFont = (SimpleFont2)font;
			
			//CIDSystemInfo as used by the CMap
			String cmapRegistry = simpleFont.getRegistry();
			//CIDSystemInfo as given in the font dictionary
			String fontRegistry = simpleFont.getOrdering();
			
			// A null CMap registry is reported as a mismatch rather than compared, so a font
			// lacking the entry always fails here.
			if (cmapRegistry == null || !cmapRegistry.equals(fontRegistry)) {
				report("Font " + font.getFontName() +
						" has incompatible CIDSystemInfo entries, CMap uses: " + 
						cmapRegistry + ", but font dictionary uses: " + fontRegistry,
						field);
			} else {
				// -1 marks a supplement that was not found; the comparison below is skipped unless
				// both values were read.
				int cmapSupplement = -1;
				int fontSupplement = -1;
				
				PdfDictionary pdFont = field.getFontProgram();
				
				// Only an Encoding given as a stream carries its own CIDSystemInfo; a name
				// encoding leaves cmapSupplement at -1.
				PdfObject object = pdFont.getResolved("Encoding");
				
				if (object instanceof PdfStream) {
					//the Supplement value of the CIDSystemInfo dictionary of the font Encoding stream
					PdfDictionary systemInfo = (PdfDictionary)((PdfStream)object).getResolved("CIDSystemInfo");
					if (systemInfo != null) {
						object = systemInfo.getResolved("Supplement");
						if (object instanceof PdfNumber2)
							cmapSupplement = ((PdfNumber2)object).getValue();
					}
				}
				
				object = pdFont.getResolved("DescendantFonts");
				if (object instanceof PdfArray) {
					// Only the first descendant font is inspected; an empty or non-array
					// DescendantFonts leaves fontSupplement at -1.
					object = ((PdfArray) object).getResolved(0);
					if (object instanceof PdfDictionary) {
						object = ((PdfDictionary) object).getResolved("CIDSystemInfo");
						if (object instanceof PdfDictionary) {
							object = ((PdfDictionary)object).getResolved("Supplement");
							if (object instanceof PdfNumber2) {
								fontSupplement = ((PdfNumber2)object).getValue();
							}
						}
					}
				}
				
				//the descendant font's supplement must not be lower than the CMap's
				if (cmapSupplement != -1 && fontSupplement != -1) {
					// Equal supplements pass; for example a CMap supplement of 4 fails only when
					// the font's supplement is 3 or lower.
					if (fontSupplement < cmapSupplement) {
						report("A Type 0 font's CIDSystemInfo supplement numbers are incompatible (font's supplement number is less than the CMap's).",
							field);
					}
				}
			}
		}
	}

	@Override
	public String getConformanceLevel() {
		return "A Type 0 font dictionary with encoding other than Identity-H and Identity-V has incompatible CIDSystemInfo entries.";
	}
}
