package com.solvalio.db.compliance;

import com.solvalio.tb.pdfx.checks.PdfxVersionCheck;

/**
 * Class of this type can be used to verify whether a PDF is compliant with PDF/X-1a:2001.
 */
public class PdfX1aVerifier extends PdfXProfile {

    /**
     * Adds a version check that takes both the PDF/X-1:2001 and PDF/X-1a:2001 names.
     */
    public PdfX1aVerifier() {
        contentChecks.add(new PdfxVersionCheck("PDF/X-1:2001", "PDF/X-1a:2001"));
    }

    @Override
    public String getName() {
        return "PDF/X-1a:2001 Verification";
    }

    @Override
    public String getDescription() {
        return "Verifies whether the PDF is compliant with PDF/X-1a:2001.";
    }

    @Override
    boolean isStrict() {
        // Not strict, so PdfAConversions.isFixable reports this profile as not fixable.
        return false;
    }
}
