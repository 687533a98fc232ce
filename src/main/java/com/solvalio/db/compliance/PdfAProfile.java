/*
 * Base for PDF/A profiles. It builds the standard name from the part number and conformance level
 * that subclasses supply, and gives each instance its own non-null signature options.
 */
package com.solvalio.db.compliance;

import com.solvalio.db.PreflightListener;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.pdf.PDFException;

/**
 * Base class of the PDF/A profiles.
 * 
 */
public abstract class PdfAProfile extends Profile {
    
    /**
     * Per instance, so options set on one profile object do not affect another; verifySigned reads
     * them through getSignatureInfo.
     */
    private ComplianceOptions signatureInfo = new ComplianceOptions();

    
    @Override
    abstract ErrorHandler verify(PdfaDocument doc, PreflightListener listener) throws PDFException;

	/**
	 * Part "3" and level "U" give "PDF/A-3u"; a null conformance level would throw here.
	 */
	public String getStandardName() {
		return "PDF/A-" + getPartNumber() + getConformanceLevel().toLowerCase();
	}
	
	public abstract String getPartNumber();
	
	public abstract String getConformanceLevel();

	@Override
	public ComplianceOptions getSignatureInfo() {
		return signatureInfo;
	}
}
