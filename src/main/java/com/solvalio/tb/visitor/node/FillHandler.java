/*
 * Receives each AppearanceAnnotation from ContentDispatcher; it is a Node2, so ElementCollector
 * can file it into fillHandlers.
 */
package com.solvalio.tb.visitor.node;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.g.annotations2.AppearanceAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Node2;

public interface FillHandler extends Node2 {

    void visit(AppearanceAnnotation node) throws ConformanceException, PDFException;
}
