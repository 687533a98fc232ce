/*
 * Base for PDF/A part 3 profiles, fixing the part number in getStandardName.
 */
package com.solvalio.db.compliance;

public abstract class PdfA3Level extends PdfAProfile {
	
	@Override
	public String getPartNumber() {
		return "3";
	}
}
