/*
 * Joins two Filter instances into one Filter over the same FontContext.
 */
package com.solvalio.tb.filter;

import com.solvalio.pdf.PDFException;

public class AndFilter implements Filter {

    private Filter first;
    private Filter second;

    public AndFilter(Filter first, Filter second) {
        this.first = first;
        this.second = second;
    }

    // matches when either of the two filters matches
    @Override
    public boolean matches(FontContext nodeFilter) throws PDFException {
        // Short-circuits: once first matches, second is not consulted and so cannot throw.
        if(first.matches(nodeFilter) || second.matches(nodeFilter)) {
            return true;
        }
        return false;
    }
}
