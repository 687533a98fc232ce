/*
 * A NodeVisitor in which all twelve visit callbacks do nothing. Extending it lets a visitor
 * override only the callbacks it needs; nodes of any other kind are then visited without effect.
 */
package com.solvalio.tb.accessibility;

import com.solvalio.preflight.structure.model.AnnotatableNode;
import com.solvalio.preflight.structure.model.AnnotationAware;
import com.solvalio.preflight.structure.model.CaptionAware;
import com.solvalio.preflight.structure.model.ColumnAware;
import com.solvalio.preflight.structure.model.GroupAware;
import com.solvalio.preflight.structure.model.LeafAware;
import com.solvalio.preflight.structure.model.LeafVisitable;
import com.solvalio.preflight.structure.model.ListAware;
import com.solvalio.preflight.structure.model.NodeVisitor;
import com.solvalio.preflight.structure.model.PageAware;
import com.solvalio.preflight.structure.model.QuoteAware;
import com.solvalio.preflight.structure.model.SpanAware;
import com.solvalio.preflight.structure.model.TableAware;

public class NoOpVisitor implements NodeVisitor {

	/**
	 * LeafVisitable here and LeafAware below are separate overloads, so overriding one does not
	 * cover the other. Likewise, AnnotatableNode and AnnotationAware are separate overloads.
	 */
	@Override
	public void visit(LeafVisitable leaf) {
	}

	@Override
	public void visit(ColumnAware column) {
	}

	@Override
	public void visit(PageAware page) {
	}

	@Override
	public void visit(AnnotatableNode annot) {
	}

	@Override
	public void visit(GroupAware group) {
	}

	@Override
	public void visit(TableAware table) {
	}

	@Override
	public void visit(CaptionAware caption) {
	}

	@Override
	public void visit(SpanAware span) {
	}

	@Override
	public void visit(ListAware list) {
	}

	@Override
	public void visit(QuoteAware quoteAware) {		
	}

	@Override
	public void visit(AnnotationAware annotationAware) {
	}

	@Override
	public void visit(LeafAware leafAware) {		
	}
}
