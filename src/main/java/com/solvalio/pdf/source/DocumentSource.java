package com.solvalio.pdf.source;

import java.io.IOException;

/** Interface used to specify a source for PDF data. */
public interface DocumentSource {
	/**
	 * Returns a name for this source.  This does not have to be the full or complete name of the document,
	 * but is just intended to give a name that can be used in the UI to identify the document.
	 * 
	 * @return a name for the document.
	 */
	public String getName();
	
	/**
	 * Returns a string that describes where the document comes from.  For a file, this could be a full
	 * path to the document, or for a URL, it would be the URL.
	 * 
	 * @return A String describing where the source provides a document from.
	 */
	public String getLocation();
	
	/**
	 * Returns true if the supplied source is for the same
	 * document as this one.
	 * @param source	The DocumentSource to compare with.
	 * @return	True if this DocumentSource references the same
	 * document as the supplied source.
	 */
	public boolean isSameAs(DocumentSource source);
	
	/**
	 * Returns a RandomAccessSource for accessing the PDF document data. 
	 * 
	 * @return a RandomAccessSource for reading data from the PDF document. 
	 * May be null.
	 * @throws IOException 
	 */
	public RandomAccessSource openData() throws IOException;

	/**
	 * Other name of openData().
	 */
	public default RandomAccessSource getRandomAccessSource() throws IOException {
		return openData();
	}

	/** Other name of openData(). */
	public default RandomAccessSource getRandomAccess() throws IOException {
		return openData();
	}

	/** Other name of isSameAs. */
	public default boolean isSame(DocumentSource source) {
		return isSameAs(source);
	}

	/** Other names of getName and getLocation. */
	public default String getFileName() {
		return getName();
	}

	public default String getPath() {
		return getLocation();
	}

	/** Other names of getName: the name shown for the document (usually the file name). */
	public default String getSourceName() {
		return getName();
	}

	public default String getDisplayName() {
		return getName();
	}

	/**
	 * The document's address as a URL string: the location itself when it already is a URL
	 * (contains "://"), a file: URL for a file path, or null without a location.
	 */
	public default String getUrlString() {
		String location = getLocation();
		if (location == null || location.isEmpty())
			return null;
		if (location.contains("://")) //$NON-NLS-1$
			return location;
		return new java.io.File(location).toURI().toString();
	}
}
