/*
 * Abstract PdfA3Level subclass that reports conformance level "B" to callers.
 */
package com.solvalio.db.compliance;

public abstract class LevelBBase extends PdfA3Level {

	@Override
	public String getConformanceLevel() {
		return "B";
	}
}
