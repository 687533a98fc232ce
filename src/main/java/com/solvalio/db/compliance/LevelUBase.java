/*
 * Abstract PdfA3Level subclass that reports conformance level "U" to callers.
 */
package com.solvalio.db.compliance;

public abstract class LevelUBase extends PdfA3Level {

	@Override
	public String getConformanceLevel() {
		return "U";
	}
}
