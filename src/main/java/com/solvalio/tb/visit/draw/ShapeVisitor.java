/*
 * Visitable type with one visit hook for ValueNode that may throw PDFException.
 */
package com.solvalio.tb.visit.draw;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.g.nodes.ValueNode;
import com.solvalio.tb.visitor.Visitable;

public interface ShapeVisitor extends Visitable {

	void visit(ValueNode valueNode) throws PDFException;
}
