package com.solvalio.pdf.action;

/**
 * Marker interface.
 */
public interface AnnotationMarker {

}
