/*
 * Filter node that dispatches to a FilterVisitor and exposes a name source.
 */
package com.solvalio.tb.filter;

public interface NodeFilter {

    void accept(FilterVisitor visitor);

    FontNameSource getFontNameSource();
}
