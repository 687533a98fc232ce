package com.solvalio.pdf.annotations;

/**
 * Button annotation
 */
public interface ButtonAnnotation  extends ButtonAppearance {
}
