/*
 * Yes-or-no test over a FontContext; implementations may raise PDFException.
 */
package com.solvalio.tb.filter;

import com.solvalio.pdf.PDFException;

public interface Filter {

    boolean matches(FontContext nodeFilter) throws PDFException;
}
