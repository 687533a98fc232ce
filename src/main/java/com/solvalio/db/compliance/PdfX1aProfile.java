package com.solvalio.db.compliance;

import com.solvalio.tb.pdfx.checks.EmbeddedFilesCheck;
import com.solvalio.tb.pdfx.checks.PdfxVersionCheck;

/**
 * <p>Class for verifying a PDF is PDF/X-1a:2003 or PDF/X-1a:2001 compliant.</p>
 */
public class PdfX1aProfile extends PdfXProfile {

	/**
	 * Constructs an instance of PdfX1aProfile.
	 */
	public PdfX1aProfile() {
		// Runs after the PdfXProfile constructor, so these checks are appended to the list it
		// built. Both the 2003 and the 2001 version strings are passed.
		contentChecks.add(new PdfxVersionCheck("PDF/X-1a:2003", "PDF/X-1:2001", "PDF/X-1a:2003", "PDF/X-1a:2001"));
		contentChecks.add(new EmbeddedFilesCheck());
	}


	@Override
	public String getName() {
		return "PDF/X-1a:2003 Verification";
	}

	@Override
	public String getDescription() {
		return "Verifies whether the PDF is compliant with PDF/X-1a:2003.";
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.db.compliance.Profile#isStrict()
	 */
	@Override
	boolean isStrict() {
		return true;
	}
}
