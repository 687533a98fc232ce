package com.solvalio.attachments;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file embedded in a document: its name and its content.
 */
public interface Attachment {

	/**
	 * @return a stream over the file's content
	 */
	InputStream getInputStream() throws IOException;

	/**
	 * @return the file name of the attachment
	 */
	String getName();
}
