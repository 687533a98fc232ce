/*
 * Wraps a PageContent as a numbered indirect object. DocumentVisitor's default Collector rejects
 * this type, so pages are placed through the page tree rather than pulled in through references.
 */
package com.solvalio.sb.indirect;

/**
 * Indirect object whose content is PageContent.
 */
public class IndirectPage extends SimpleIndirectObject {
	private final PageContent content;

	public IndirectPage(PageContent content, int objectNumber, ObjectStore store) {
		super(objectNumber, store);
		this.content = content;
	}

	@Override
	public ObjectContent getContent() {
		return content;
	}

	public PageContent getPageObject() {
		return content;
	}
}
