/*
 * Forwards each visit up the type hierarchy: container types go to visit(Element2), which goes,
 * like visit(TextRunNode), to visit(ContentElement), which does nothing. A subclass overrides only
 * the level it needs, as ClipFilter does for Element2 and TextRunNode, and still receives every
 * subtype routed there.
 */
package com.solvalio.pdf.textflow;

public class DefaultContentVisitor implements ContentVisitor {


	@Override
	public void visit(ShapeChain s) {
		visit((Element2)s);
	}

	@Override
	public void visit(TextRun b) {
		visit((Element2)b);
	}

	@Override
	public void visit(RotatedGroup g) {
		visit((Element2)g);
	}

	@Override
	public void visit(TextBlock b) {
		visit((Element2)b);
	}

	@Override
	public void visit(Element2 b) {
		visit((ContentElement)b);
	}

	@Override
	public void visit(TextBlock2 b) {
		visit((Element2)b);
	}

	@Override
	public void visit(TextRunNode n) {
		visit((ContentElement)n);
	}

	@Override
	public void visit(CompositeTextNode t) {
		visit((Element2)t);
	}

	@Override
	public void visit(ContentElement ce) {
		
	}
}
