package com.solvalio.jb.f.path;

/**
 * A visitor for render items.
 */
public interface ItemVisitor  {
	/**
	 * Called once per item visited.
	 */
	public void visit(AbstractRenderObject item);
}
