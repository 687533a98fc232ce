/*
 * Receives each StreamNode that ContentDispatcher visits, and may fail with PDFException.
 */
package com.solvalio.tb.visitor.node;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.g.visit.StreamNode;
import com.solvalio.tb.visitor.Visitable;

public interface MarkHandler extends Visitable {

    void visit(StreamNode node) throws PDFException;
}
