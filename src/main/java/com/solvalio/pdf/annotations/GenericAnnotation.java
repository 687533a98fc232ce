/*
 * Annotation subtype that declares nothing beyond what Annotation requires.
 */
package com.solvalio.pdf.annotations;

public interface GenericAnnotation extends Annotation {

}
