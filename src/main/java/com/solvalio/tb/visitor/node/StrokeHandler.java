/*
 * Receives each ImageAnnotation from ContentDispatcher; it is a Node2, so ElementCollector can
 * file it into strokeHandlers.
 */
package com.solvalio.tb.visitor.node;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.g.annotations2.ImageAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Node2;

public interface StrokeHandler extends Node2 {

    void visit(ImageAnnotation node) throws ConformanceException, PDFException;
}
