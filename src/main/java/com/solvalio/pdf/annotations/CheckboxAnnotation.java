package com.solvalio.pdf.annotations;

/**
 * Check Box annotation
 */
public interface CheckboxAnnotation extends ButtonAppearance {

}
