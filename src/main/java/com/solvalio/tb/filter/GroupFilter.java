/*
 * Marker NodeFilter type; FilterVisitor takes it in visitGroup, which ContainsNodeFilter detects.
 */
package com.solvalio.tb.filter;

public interface GroupFilter extends NodeFilter {
}
