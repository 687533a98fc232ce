/*
 * Answers two questions about a CID font: whether its first descendant font dictionary has a
 * CIDToGIDMap entry, and what the units per em of the engine's TrueType program are.
 */
package com.solvalio.font3;

import com.solvalio.font.desc.FontProgram;
import com.solvalio.font.embed.TextEncoding;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.util.LicenseValidator;

public abstract class CidFontBase extends SimpleFont2 {
	protected boolean cidFlag;
	
	public CidFontBase(String subtype, FontEngine engine,
			TextEncoding encoding, PdfReference fontRef, FontDimensions fontDimensions) {
		super(subtype, engine, encoding, fontRef, fontDimensions);
	}

	
	public boolean hasCidToGidMap() {
		try {
			// The casts walk Font dictionary, then the DescendantFonts array, then element 0; a
			// missing entry, wrong type or empty array throws and yields false.
			PdfDictionary entry = (PdfDictionary)((PdfArray)((PdfDictionary)fontDict.resolve()).
					getResolved("DescendantFonts")).get(0);
			
			return entry.getResolved("CIDToGIDMap") != null;
		} catch (Exception ex) {
			return false;
		}
	}	
	
	public int getUnitsPerEm() {
		FontProgram program = ((FontInstance)engine).getFontProgram();
		if (program.isTrueType()) {
			return program.getUnitsPerEm();
		} else {
			// If rethrowIfDev returns, a non-TrueType program falls through to a result of 0.
			LicenseValidator.rethrowIfDev(new RuntimeException("error, not a true type font"));
		}
		return 0;
	}

}
