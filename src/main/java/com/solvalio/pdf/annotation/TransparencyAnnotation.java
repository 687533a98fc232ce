package com.solvalio.pdf.annotation;

/**
 * Marks annotations whose appearance is painted with transparency (blending or partial opacity).
 * PDF/A conversion steps drop annotations carrying this mark when the compliance options do not
 * allow transparency.
 */
public interface TransparencyAnnotation {

}
