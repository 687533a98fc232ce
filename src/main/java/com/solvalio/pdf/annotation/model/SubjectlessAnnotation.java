package com.solvalio.pdf.annotation.model;

/**
 * Marks an annotation type whose tool tip shows no subject line.
 */
public interface SubjectlessAnnotation {
}
