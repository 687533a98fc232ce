package com.solvalio.db.compliance;

/**
 * Provides a shared implementation of {@link #getPartNumber()} that
 * always returns one.
 */
public abstract class VersionedProfile extends PdfAProfile {
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.db.compliance.PdfAProfile#getPartNumber()
	 */
	@Override
	public String getPartNumber() {
		// The part number is returned as the string "1". The conformance level is left to
		// subclasses.
		return "1";
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.db.compliance.PdfAProfile#getConformanceLevel()
	 */
	@Override
	public abstract String getConformanceLevel();
}
