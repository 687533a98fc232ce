/*
 * Receives each DictionaryNode from ContentDispatcher; it is Visitable, so ElementCollector can
 * file it into drawingHandlers.
 */
package com.solvalio.tb.visitor.node;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.g.visit.DictionaryNode;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Visitable;

public interface DrawingHandler extends Visitable {

    void visit(DictionaryNode node) throws PDFException, ConformanceException;
}
