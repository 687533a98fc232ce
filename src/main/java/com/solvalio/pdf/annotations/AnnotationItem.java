package com.solvalio.pdf.annotations;

/**
 * interface for the annotation page list items
 */
public interface AnnotationItem extends AnnotationWrapper {


}
