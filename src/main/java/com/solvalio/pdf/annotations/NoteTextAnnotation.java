package com.solvalio.pdf.annotations;

/**
 * This is a marker interface that adds nothing beyond Annotation.
 */
public interface NoteTextAnnotation extends Annotation {

}
