/*
 * Wraps a DictionaryContent, which may hold a dictionary or a stream, as a numbered indirect
 * object, and getDictionaryContent gives the same content typed for callers.
 */
package com.solvalio.sb.indirect;

/**
 * Indirect object whose content is DictionaryContent.
 */
public class IndirectDictionary extends SimpleIndirectObject {
	private final DictionaryContent content;

	public IndirectDictionary(DictionaryContent content, int objectNumber, ObjectStore store) {
		super(objectNumber, store);
		this.content = content;
	}

	@Override
	public ObjectContent getContent() {
		return content;
	}

	public DictionaryContent getDictionaryContent() {
		return content;
	}
}
