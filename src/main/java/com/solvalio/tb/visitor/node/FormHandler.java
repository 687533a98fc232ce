/*
 * Receives each WidgetNode from ContentDispatcher; it is Visitable, so ElementCollector can file
 * it into formHandlers.
 */
package com.solvalio.tb.visitor.node;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.g.annotations.WidgetNode;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Visitable;

public interface FormHandler extends Visitable {

    void visit(WidgetNode node) throws PDFException, ConformanceException;
}
