/*
 * Receives each LinkAnnotation from ContentDispatcher via check; as a Node2 it can be registered
 * by ElementCollector.
 */
package com.solvalio.tb.visitor.node;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.g.annotations2.LinkAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Node2;

public interface ClipHandler extends Node2 {

    void check(LinkAnnotation linkAnnotation) throws ConformanceException, PDFException;
}
