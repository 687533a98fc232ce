/*
 * Double-dispatch visitor with one overload per element type, plus a ContentElement catch-all.
 */
package com.solvalio.pdf.textflow;

public interface ContentVisitor {
	void visit(ShapeChain p);
	void visit(TextRun b);
	void visit(RotatedGroup g);
	void visit(TextBlock b);
	void visit(Element2 b);
	void visit(TextBlock2 b);
	void visit(TextRunNode n);
	void visit(CompositeTextNode t);
	
	void visit(ContentElement ce);
}
