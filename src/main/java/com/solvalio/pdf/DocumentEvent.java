package com.solvalio.pdf;

import com.solvalio.pdf.dom.IPDFDocument;

/**
 * Tells document listeners what changed: the event type, the page concerned (-1 when
 * the change is not about one page) and the object changed, if any.
 */
public class DocumentEvent {
	private final IPDFDocument document;
	private final int eventType;
	private final int pageIndex;
	private final Object object;

	/**
	 * An event with no changed object: getObject returns null and toString leaves it out.
	 */
	public DocumentEvent(IPDFDocument document, int eventType, int pageIndex) {
		this(document, eventType, pageIndex, null);
	}

	public DocumentEvent(IPDFDocument document, int eventType, int pageIndex, Object object) {
		this.document = document;
		this.eventType = eventType;
		this.pageIndex = pageIndex;
		this.object = object;
	}

	/** The document that changed; may be null when the sender does not know it. */
	public IPDFDocument getDocument() {
		return document;
	}

	public int getEventType() {
		return eventType;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/** The object that changed (an annotation, an attachment, ...), or null. */
	public Object getObject() {
		return object;
	}

	@Override
	public String toString() {
		// For example, DocumentEvent[type=3, page=-1] when object is null.
		return "DocumentEvent[type=" + eventType + ", page=" + pageIndex + (object != null ? ", " + object : "") + "]";
	}
}
