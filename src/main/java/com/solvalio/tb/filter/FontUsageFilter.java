/*
 * Singleton filter that defers to the context's Matchable; with FontContextImpl, each call
 * reclassifies the font and rebuilds the answer.
 */
package com.solvalio.tb.filter;

import com.solvalio.pdf.PDFException;

public class FontUsageFilter implements Filter {
    private static FontUsageFilter INSTANCE = new FontUsageFilter();

    public static FontUsageFilter getInstance() {
        return INSTANCE;
    }

    private FontUsageFilter() {
    }


    @Override
    public boolean matches(FontContext nodeFilter) throws PDFException {
        return nodeFilter.getMatchable().isMatch();
    }
}
