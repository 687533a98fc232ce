/*
 * One visit overload per marker interface; a node calling visit(this) must match exactly one of
 * them, or the call is ambiguous.
 */
package com.solvalio.preflight.structure.model;

public interface NodeVisitor {
	void visit(LeafVisitable node);
	void visit(ColumnAware node);
	void visit(PageAware node);
	void visit(AnnotatableNode node);

	void visit(GroupAware node);
	void visit(TableAware node);
	void visit(CaptionAware node);

	void visit(SpanAware node);

	void visit(ListAware node);
	void visit(QuoteAware node);
	void visit(AnnotationAware node);
	void visit(LeafAware node);
}
