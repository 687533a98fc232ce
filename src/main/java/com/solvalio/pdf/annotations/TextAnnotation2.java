/*
 * Annotation subtype declaring nothing beyond the Annotation contract.
 */
package com.solvalio.pdf.annotations;

public interface TextAnnotation2 extends Annotation {

}
