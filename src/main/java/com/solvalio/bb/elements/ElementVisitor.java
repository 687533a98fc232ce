package com.solvalio.bb.elements;

/**
 * Paragraph content that supplies its own layout source; the same contract as ElementVisitable.
 */
public interface ElementVisitor extends ElementVisitable {

}
