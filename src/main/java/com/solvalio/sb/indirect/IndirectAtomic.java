/*
 * Wraps an AtomicContent as a numbered indirect object, and its body becomes a PdfNull when the
 * wrapped value is null, because AtomicContent substitutes one.
 */
package com.solvalio.sb.indirect;

/**
 * Indirect object whose content is AtomicContent.
 */
public class IndirectAtomic extends SimpleIndirectObject {
	private final AtomicContent content;

	public IndirectAtomic(AtomicContent content, int objectNumber, ObjectStore store) {
		super(objectNumber, store);
		this.content = content;
	}

	@Override
	public ObjectContent getContent() {
		return content;
	}

	public AtomicContent getAtomicContent() {
		return content;
	}
}
