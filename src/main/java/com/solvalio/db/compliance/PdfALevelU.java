/*
 * PDF/A part 2 level U base, giving the standard name "PDF/A-2u".
 */
package com.solvalio.db.compliance;

public abstract class PdfALevelU extends PdfA2Level {

	@Override
	public String getConformanceLevel() {
		return "U";
	}
}
