/*
 * Visitable type with one visit hook for ListNode that may throw PDFException.
 */
package com.solvalio.tb.visit.draw;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.g.nodes.ListNode;
import com.solvalio.tb.visitor.Visitable;

public interface PathVisitor extends Visitable {

	void visit(ListNode listNode) throws PDFException;

}
