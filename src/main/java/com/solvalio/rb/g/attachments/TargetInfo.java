package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.IEmbeddedFile;

/**
 * An entry of the attachments list: a file embedded in the document, with a description shown
 * next to it.
 */
public interface TargetInfo {

	/**
	 * The embedded file this entry stands for.
	 */
	public IEmbeddedFile getEmbeddedFile();

	/**
	 * Where the file is attached (a page, for a file attached to an annotation); empty for a file
	 * attached to the document.
	 */
	public String getLocation();

	/**
	 * Whether the object is an entry for the same file.
	 */
	public boolean isSameFile(Object object);

	/**
	 * Whether the user may remove the entry from the document.
	 */
	public boolean isRemovable();

	public String getDescription();

	public void setDescription(String description);

	public String getFileName();

	/**
	 * Text shown after the file name: the location in parentheses, or nothing when the file is
	 * attached to the document.
	 */
	public default String getSuffix() {
		String location = getLocation();
		// A null or empty location gives nothing; "Page 3" gives " (Page 3)".
		return location == null || location.length() == 0 ? "" : " (" + location + ")";
	}

	/**
	 * Whether the entry still stands for a file of the document. An entry stays valid unless
	 * its kind of target can disappear.
	 */
	public default boolean isValid() {
		// Kinds whose target can go away, such as page attachments, check more than this.
		return getEmbeddedFile() != null;
	}
}
