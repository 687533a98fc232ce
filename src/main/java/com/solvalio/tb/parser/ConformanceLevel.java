/*
 * Maps each conformance level to a display label and a factory for its Profile checker. Each
 * constant holds an anonymous LogProvider whose getLog builds a new Profile, so createValidator
 * hands back a fresh checker on every call, and toString gives the label used for display.
 */
package com.solvalio.tb.parser;

import com.solvalio.db.compliance.PdfA2uProfile;
import com.solvalio.db.compliance.PdfA1aProfile;
import com.solvalio.db.compliance.PdfX1aProfile;
import com.solvalio.db.compliance.PdfUaProfile;
import com.solvalio.db.compliance.Profile;
import com.solvalio.db.compliance.PdfA2bVerifier;
import com.solvalio.db.compliance.PdfA3bVerifier;
import com.solvalio.db.compliance.PdfX1aVerifier;
import com.solvalio.db.compliance.PdfX3_2002Profile;
import com.solvalio.db.compliance.PdfX3_2003Profile;
import com.solvalio.db.compliance.Pdfa1bVerifier;
import com.solvalio.db.compliance.ZugferdProfile;

/**
 * Conformance levels, each with a display label and a validator factory.
 */
public enum ConformanceLevel {
	/**
	 * Each constant passes the factory first and the label second, matching the constructor's
	 * parameter order.
	 */
	PDF_UA(new LogProvider() { public Profile getLog() { return new PdfUaProfile(); }}, "PDF/UA"),
	PDFX_1a_2001(new LogProvider() { public Profile getLog() { return new PdfX1aVerifier(); }}, "PDF/X-1a:2001"),
	PDFX_1a_2003(new LogProvider() { public Profile getLog() { return new PdfX1aProfile(); }}, "PDF/X-1a:2003"),
	PDFX_3_2002(new LogProvider() { public Profile getLog() { return new PdfX3_2002Profile(); }}, "PDF/X-3:2002"),
	PDFX_3_2003(new LogProvider() { public Profile getLog() { return new PdfX3_2003Profile(); }}, "PDF/X-3:2003"),
	PDFA_1b(new LogProvider() { public Profile getLog() { return new Pdfa1bVerifier(); }}, "PDF/A-1b"),
	PDFA_1a(new LogProvider() { public Profile getLog() { return new PdfA1aProfile(); }}, "PDF/A-1a"),
	PDFA_2b(new LogProvider() { public Profile getLog() { return new PdfA2bVerifier(); }}, "PDF/A-2b"),
	PDFA_3b(new LogProvider() { public Profile getLog() { return new PdfA3bVerifier(); }}, "PDF/A-3b"),
	PDFA_3b_ZUGFeRD(new LogProvider() { public Profile getLog() { return new ZugferdProfile(); }}, "PDF/A-3b ZUGFeRD"),
	PDFA_2u(new LogProvider() { public Profile getLog() { return new PdfA2uProfile(); }}, "PDF/A-2u");
	
	/**
	 * Asked for a Profile on every createValidator call; each anonymous provider builds a new one
	 * each time.
	 */
	private final LogProvider factory;
	private final String label;

	private ConformanceLevel(LogProvider fn, String s) {
		factory = fn;
		label = s;
	}
	
	/**
	 * A validator for this conformance level.
	 */
	public Profile createValidator() {
		// No state is shared between validators: PDFA_2b, for example, gets a new PdfA2bVerifier
		// on each call.
		return factory.getLog();
	}
	
	@Override
	public String toString() {
		// Returns the label rather than the constant name, so PDFA_3b_ZUGFeRD prints as "PDF/A-3b
		// ZUGFeRD".
		return label;
	}
}
