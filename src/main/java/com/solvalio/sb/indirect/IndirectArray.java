/*
 * Wraps an ArrayContent as a numbered indirect object in the store, and getArrayContent returns
 * the same content as getContent, typed so callers need no cast.
 */
package com.solvalio.sb.indirect;

/**
 * Indirect object whose content is ArrayContent.
 */
public class IndirectArray extends SimpleIndirectObject {
	private final ArrayContent content;

	public IndirectArray(ArrayContent content, int objectNumber, ObjectStore store) {
		super(objectNumber, store);
		this.content = content;
	}

	@Override
	public ObjectContent getContent() {
		return content;
	}

	public ArrayContent getArrayContent() {
		return content;
	}
}
