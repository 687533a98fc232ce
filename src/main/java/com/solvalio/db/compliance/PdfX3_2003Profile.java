/*
 * Verifies PDF/X-3:2003: keeps the inherited Pdfx3Profile checks, adds a version check naming 2003
 * and 2002.
 */
package com.solvalio.db.compliance;

import com.solvalio.tb.pdfx.checks.PdfxVersionCheck;

public class PdfX3_2003Profile extends Pdfx3Profile {

	public PdfX3_2003Profile() {
		super();
		
		// Appended after the checks the superclass constructor created, so it comes last in list
		// order.
		this.contentChecks.add(new PdfxVersionCheck("PDF/X-3:2003", "PDF/X-3:2002", null, null));
	}

	@Override
	public String getName() {
		return "PDF/X-3:2003 Verification";
	}

	@Override
	public String getDescription() {
		return "Verifies whether the PDF is compliant with PDF/X-3:2003.";
	}

	@Override
	boolean isStrict() {
		return true;
	}

}
