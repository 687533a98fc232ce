/*
 * Abstract PdfA2Level subclass that reports conformance level "B" to callers.
 */
package com.solvalio.db.compliance;

public abstract class LevelBProfile extends PdfA2Level {

	@Override
	public String getConformanceLevel() {
		return "B";
	}
}
