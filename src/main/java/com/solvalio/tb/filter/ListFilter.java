/*
 * Marker NodeFilter type; FilterVisitor takes it in visitList.
 */
package com.solvalio.tb.filter;

public interface ListFilter extends NodeFilter {
}
