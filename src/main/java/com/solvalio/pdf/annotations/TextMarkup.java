/*
 * Reviewable-markup type with no further members of its own.
 */
package com.solvalio.pdf.annotations;

public interface TextMarkup extends ReviewableMarkup {

}
