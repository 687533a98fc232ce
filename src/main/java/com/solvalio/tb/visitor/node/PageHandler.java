/*
 * Receives each CanvasContext from ContentDispatcher; under ContentScanner this runs after the
 * DocumentEvent2 has been dispatched.
 */
package com.solvalio.tb.visitor.node;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Visitable;

public interface PageHandler extends Visitable {

    void visit(CanvasContext context) throws PDFException, ConformanceException;
}
