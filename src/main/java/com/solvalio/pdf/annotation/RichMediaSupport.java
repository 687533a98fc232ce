package com.solvalio.pdf.annotation;

/**
 * Marks annotations that hold rich media (RichMedia annotations). It adds nothing beyond Annotation.
 */
public interface RichMediaSupport extends com.solvalio.pdf.annotations.Annotation {
}
