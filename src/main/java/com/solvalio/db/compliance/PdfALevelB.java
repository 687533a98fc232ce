package com.solvalio.db.compliance;

/**
 * PDF/A profile of conformance level B.
 */

public abstract class PdfALevelB extends VersionedProfile {

	@Override
	public String getConformanceLevel() {
		// getStandardName lowercases this, for example to "PDF/A-1b".
		return "B";
	}

}
