/*
 * Receives each SignatureAnnotation from ContentDispatcher; it is a Node2, so ElementCollector can
 * file it into textHandlers.
 */
package com.solvalio.tb.visitor.node;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.g.annotations2.SignatureAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Node2;

public interface TextHandler extends Node2 {

    void visit(SignatureAnnotation node) throws PDFException, ConformanceException;
}
