package com.solvalio.db.compliance;

/**
 * PDF/A profile of conformance level A.
 */

public abstract class PdfALevelA extends VersionedProfile {

	@Override
	public String getConformanceLevel() {
		// getStandardName lowercases this, for example to "PDF/A-1a".
		return "A";
	}

}
