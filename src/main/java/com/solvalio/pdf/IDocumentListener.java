package com.solvalio.pdf;

/**
 * Told when a document changes.
 */
public interface IDocumentListener {
	/**
	 * Called with each event; a page index of -1 means no single page changed.
	 */
	public void documentChanged(DocumentEvent event);
}
