/*
 * Receives each AnnotationNode from ContentDispatcher; under ContentScanner this runs after the
 * SaveEvent reaches its slot.
 */
package com.solvalio.tb.visitor.node;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.g.annotations.AnnotationNode;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Visitable;

public interface ResourceHandler extends Visitable {

    void visit(AnnotationNode node) throws PDFException, ConformanceException;
}
