/*
 * Annotation type adding no members beyond the base annotation contract.
 */
package com.solvalio.pdf.annotations;

public interface FreeTextAnnotation2 extends Annotation {

}
