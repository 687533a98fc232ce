package com.solvalio.pdf.annotation;

/**
 * Marker interface.
 */
public interface Selectable {
}
