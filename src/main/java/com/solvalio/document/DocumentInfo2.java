package com.solvalio.document;

/**
 * The descriptive properties of an Office document: author, title, subject and keywords. Each is
 * null when the document does not have it.
 */
public interface DocumentInfo2 {

	/**
	 * Every getter may return null, and callers must allow for it.
	 */
	public String getAuthor();

	public String getTitle();

	public String getSubject();

	public String getKeywords();
}
