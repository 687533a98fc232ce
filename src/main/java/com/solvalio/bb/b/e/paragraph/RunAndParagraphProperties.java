/*
 * Joins the Named and BasedOnStyle contracts into one type, adding nothing.
 */
package com.solvalio.bb.b.e.paragraph;

import com.solvalio.word.styles.Named;

public interface RunAndParagraphProperties extends Named, BasedOnStyle {



}
