/*
 * Reports each form field whose font is a CidFontBase whose hasCidToGidMap() returns false. All
 * other fonts pass silently. The single shared instance keeps no state between calls.
 */
package com.solvalio.pdfua.fonts;

import com.solvalio.font3.CidFontBase;
import com.solvalio.font3.FontBase2;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;

/**
 * 
 * PDF/UA Matterhorn Checkpoint 31-004 and 31-005
 * 
 * Type 2 CID fonts shall have a CIDToGIDMap.
 */

public class CidToGidMapCheck extends FontCheck {
	private static final CidToGidMapCheck instance = new CidToGidMapCheck();
	
	/**
	 * Singleton
	 * @return the shared instance
	 */
	public static CidToGidMapCheck getInstance() {
		return instance;
	}
	
	private CidToGidMapCheck() {
		
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 31-004 and 31-005";
	}

	@Override
	public void check(FormFieldAnnotation field) throws ConformanceException {
		FontBase2 font = field.getField().getFont();
		
		// Fonts that are not CID fonts fall outside this checkpoint and produce no report.
		if (font instanceof CidFontBase) {
			if (!((CidFontBase) font).hasCidToGidMap()) {
				report("Type 2 Font " + font.getFontName() + " does not have a CIDToGIDMap.", field);
			}
		}
	}

	@Override
	public String getConformanceLevel() {
		return "A Type 2 CID font contains neither a stream nor the name Identity as the value of the CIDToGIDMap entry.";
	}
}
