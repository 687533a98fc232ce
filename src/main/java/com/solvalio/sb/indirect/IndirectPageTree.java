/*
 * Wraps a page-tree node's content as a numbered indirect object and links that content back to
 * this wrapper when it is built.
 */
package com.solvalio.sb.indirect;

/**
 * Indirect object holding a page-tree node.
 */
public class IndirectPageTree extends SimpleIndirectObject {
	private final PageTreeContent content;

	public IndirectPageTree(PageTreeContent content, int objectNumber, ObjectStore store) {
		super(objectNumber, store);
		this.content = content;
		// Setting the back-link here lets PageTreeContent.collectNodes list this node first, and
		// getHolder returns null until this runs.
		content.setHolder(this);
	}

	@Override
	public ObjectContent getContent() {
		return content;
	}

	public PageTreeContent getPageTreeContent() {
		return content;
	}
}
