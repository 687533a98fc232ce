/*
 * Base for PDF/A part 2 profiles, fixing the part number in getStandardName.
 */
package com.solvalio.db.compliance;

public abstract class PdfA2Level extends PdfAProfile {
    
	@Override
	public String getPartNumber() {
		return "2";
	}
}
