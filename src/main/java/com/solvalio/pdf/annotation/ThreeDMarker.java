package com.solvalio.pdf.annotation;

/**
 * Marks annotations that stand for an embedded 3D model (subtype 3D).
 */
public interface ThreeDMarker {
}
