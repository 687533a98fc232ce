/*
 * Adds to Node2 one visit overload for FormFieldAnnotation that may throw ConformanceException or
 * PDFException.
 */
package com.solvalio.tb.visit;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Node2;

public interface OperatorVisitor extends Node2 {

	void visit(FormFieldAnnotation refForm) throws ConformanceException, PDFException;
	
}
