/*
 * Verifies PDF/X-3:2002: keeps the inherited Pdfx3Profile checks and adds a 2002 version check.
 */
package com.solvalio.db.compliance;

import com.solvalio.tb.pdfx.checks.PdfxVersionCheck;

public class PdfX3_2002Profile extends Pdfx3Profile {

	public PdfX3_2002Profile() {
		super();
		
		// Appended after the checks the superclass constructor created.
		this.contentChecks.add(new PdfxVersionCheck("PDF/X-3:2002", null));
	}

	@Override
	public String getName() {
		return "PDF/X-3:2002 Verification";
	}

	@Override
	public String getDescription() {
		return "Verifies whether the PDF is compliant with PDF/X-3:2002.";
	}

	@Override
	boolean isStrict() {
		return false;
	}
}
