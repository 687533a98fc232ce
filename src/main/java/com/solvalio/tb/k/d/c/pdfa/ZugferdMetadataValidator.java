/*
 * Adds ZUGFeRD invoice checks to the PDF/A metadata validation by overriding validateExtra, which
 * reads four text properties from the ZUGFeRD XMP namespace. Every failure goes straight to the
 * ErrorHandler from context.getOptions() with page -1, and nothing is repaired.
 */
package com.solvalio.tb.k.d.c.pdfa;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.h.rdf.XmpMetadata;

import java.util.HashSet;
import java.util.Set;

public class ZugferdMetadataValidator extends PdfaMetadataValidator {

	/**
	 * Allowed ConformanceLevel values, filled once in the static block and compared against the
	 * trimmed property.
	 */
	private static Set<String> CONFORMANCE_LEVELS = new HashSet<String>();

	private static final String ZUGFERD_NAMESPACE = "urn:ferd:pdfa:CrossIndustryDocument:invoice:1p0#";

	static {
		CONFORMANCE_LEVELS.add("BASIC");
		CONFORMANCE_LEVELS.add("COMFORT");
		CONFORMANCE_LEVELS.add("EXTENDED");
	}

	@Override
	protected void validateExtra(XmpMetadata xmp, CanvasContext context) {
		ErrorHandler errors = context.getOptions();

		String docType = xmp.getTextProperty(ZUGFERD_NAMESPACE, "DocumentType");
		// Values are trimmed before comparison. A non-blank wrong value is quoted in the message,
		// so " RECEIPT " gives "DocumentType (RECEIPT) must be INVOICE"; a null or blank value
		// leaves out the parentheses.
		if (docType == null || !"INVOICE".equals(docType.trim()))
			errors.addResult(new PageEntry("PDF/A ZUGFeRD Metadata", "DocumentType "
					+ ((docType != null && docType.trim().length() > 0) ? "(" + docType.trim() + ")" : "")
					+ " must be INVOICE", -1, true));

		String docFileName = xmp.getTextProperty(ZUGFERD_NAMESPACE, "DocumentFileName");
		if (docFileName == null || !"ZUGFeRD-invoice.xml".equals(docFileName.trim()))
			errors.addResult(new PageEntry("PDF/A ZUGFeRD Metadata", "DocumentFileName "
					+ ((docFileName != null && docFileName.trim().length() > 0) ? "(" + docFileName.trim() + ")" : "")
					+ " must be ZUGFeRD-invoice.xml", -1, true));

		String version = xmp.getTextProperty(ZUGFERD_NAMESPACE, "Version");
		// Version is checked only for presence; any value passes.
		if (version == null)
			errors.addResult(new PageEntry("PDF/A ZUGFeRD Metadata", "ZUGFeRD Version is not specified", -1, true));

		// Missing and invalid levels give different messages; the membership test uses the trimmed
		// text, while the message shows the raw value.
		String conformanceLevel = xmp.getTextProperty(ZUGFERD_NAMESPACE, "ConformanceLevel");
		if (conformanceLevel == null)
			errors.addResult(new PageEntry("PDF/A ZUGFeRD Metadata", "ZUGFeRD ConformanceLevel is not specified", -1,
					true));
		else if (!CONFORMANCE_LEVELS.contains(conformanceLevel.trim()))
			errors.addResult(new PageEntry("PDF/A ZUGFeRD Metadata",
					"ConformanceLevel " + conformanceLevel + " not a valid value", -1, true));
	}
}
