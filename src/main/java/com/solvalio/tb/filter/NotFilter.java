/*
 * Inverts a wrapped Filter; a PDFException from the wrapped filter propagates instead of becoming
 * true or false.
 */
package com.solvalio.tb.filter;

import com.solvalio.pdf.PDFException;

public class NotFilter implements Filter {

    private Filter filter;

    public NotFilter(Filter filter) {
        this.filter = filter;
    }

    @Override
    public boolean matches(FontContext nodeFilter) throws PDFException {
        return !this.filter.matches(nodeFilter);
    }
}
