/*
 * Per-font view used by filters: its type, name source, node filter and match result, plus
 * validator dispatch.
 */
package com.solvalio.tb.filter;

import com.solvalio.pdf.PDFException;

public interface FontContext {
    void accept(Validator validator) throws PDFException;

    NodeFilter getNodeFilter();

    FontType getFontType() throws PDFException;

    FontNameSource getFontNameSource();

    Matchable getMatchable() throws PDFException;
}
