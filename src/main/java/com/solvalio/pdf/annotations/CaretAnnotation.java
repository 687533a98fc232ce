package com.solvalio.pdf.annotations;

import java.util.Date;

/**
 * Interface used for caret annotations
 */
public interface CaretAnnotation extends Annotation {
	
	/**
	 * Get the author of the caret annotation
	 * @return author
	 */
	@Override
	public default String getAuthor() {
		return getContents();
	}
	
	/**
	 * Set the author of the caret annotation
	 * @param authorName
	 */
	public default void setAuthor(String authorName) {
		setContents(authorName);
	}

	/**
	 * Get the attachment name
	 * @return file name string
	 */
	public String getAttachmentName();

	
	/**
	 * Set the attachment size
	 * @param attachmentSize
	 */
	public void setAttachmentSize(int attachmentSize);

	/**
	 * Get the attachment size
	 * @return the attachment size
	 */
	public int getAttachmentSize();
	
	/**
	 * This is declared separately from Annotation.getLastModifiedDate, so implementations must
	 * provide both. Attachment size is an int.
	 */
	public Date getCreationTime();
}
