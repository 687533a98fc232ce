/*
 * Form-field type that adds no members of its own.
 */
package com.solvalio.pdf.annotations;

public interface HighlightAnnotation extends FormField{

}
