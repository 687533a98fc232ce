/*
 * Form-field type with no members; ShapeMarkup and TextMarkup extend it.
 */
package com.solvalio.pdf.annotations;

public interface ReviewableMarkup extends FormField {

}
