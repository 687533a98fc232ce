/*
 * Marker NodeFilter type; FilterVisitor takes it in visitContainer.
 */
package com.solvalio.tb.filter;

public interface ContainerFilter extends NodeFilter {
}
