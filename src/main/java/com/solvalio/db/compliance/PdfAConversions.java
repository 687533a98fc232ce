/*
 * Static helpers: convert delegates to the profile's verify, and isFixable returns its isStrict
 * value, true for the PDF/A profiles here and false for PDF/X-1a.
 */
package com.solvalio.db.compliance;

import com.solvalio.db.PreflightListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

import java.io.IOException;

public class PdfAConversions {
    public static ErrorHandler convert(Profile target, PdfaDocument source, PreflightListener listener) throws PDFException, IOException {
        return target.verify(source, listener);
    }

    public static boolean isFixable(Profile profile) {
        return profile.isStrict();
    }
}
