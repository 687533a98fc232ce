/*
 * Visitable type with one visit hook for SimpleNode, declaring no checked exceptions.
 */
package com.solvalio.tb.visit.draw;

import com.solvalio.tb.g.nodes.SimpleNode;
import com.solvalio.tb.visitor.Visitable;

public interface AnnotationVisitor extends Visitable {

	void visit(SimpleNode simpleNode);
}
