/*
 * Visitable type with one visit hook for RootNode that may throw PDFException.
 */
package com.solvalio.tb.visit.draw;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.g.nodes.RootNode;
import com.solvalio.tb.visitor.Visitable;

public interface TextVisitor extends Visitable {

	void visit(RootNode node) throws PDFException;
}
