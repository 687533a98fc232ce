package com.solvalio.db.compliance;

import com.solvalio.tb.pdfx.checks.PdfxVersionCheck;

import java.awt.color.ICC_Profile;

/**
 * <p>Class for converting a PDF to be compliant with PDF/X-1a:2003.</p>
 */
public class PdfX1aConversion extends IccProfileConversion {

	/**
	 * Constructs an instance of PdfX1aConversion.
	 * @param profile The ICC profile to use in conversion.
	 */
	public PdfX1aConversion(ICC_Profile profile) {
		super(profile);
		
		// Added after super(profile), so it joins the list the parent constructor built. Only the
		// 2003 strings are given and the 2001 slots are null, whereas PdfX1aProfile fills both.
		contentChecks.add(new PdfxVersionCheck("PDF/X-1a:2003", null, "PDF/X-1a:2003", null));
	}

	@Override
	public String getName() {
		// The name includes the ICC profile description from getProfileDescription.
		return "PDF/X-1a:2003 Conversion (" + getProfileDescription() + ")";
	}

	@Override
	public String getDescription() {
		return "Converts the PDF to be compliant with PDF/X-1a:2003.";
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.db.compliance.Profile#isStrict()
	 */
	@Override
	boolean isStrict() {
		return true;
	}

	@Override
	public String getIdentifier() {
		return getName();
	}

}
