/*
 * Marker NodeFilter type; FilterVisitor takes it in visitSpan.
 */
package com.solvalio.tb.filter;

public interface SpanFilter extends NodeFilter {
}
