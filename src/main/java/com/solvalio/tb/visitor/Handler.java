package com.solvalio.tb.visitor;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.g.annotations.PageAnnotationNode;

/**
 * Handler called for each page annotation node.
 */
public interface Handler {

    /**
     * Called once per registered handler, in registration order, for each PageAnnotationNode.
     */
    void check(PageAnnotationNode node) throws PDFException;
}
