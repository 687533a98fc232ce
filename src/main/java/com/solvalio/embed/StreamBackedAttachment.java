/*
 * Attachment with a fixed name whose content comes from a stream source that is opened on demand.
 */
package com.solvalio.embed;

import com.solvalio.attachments.Attachment;

import java.io.IOException;
import java.io.InputStream;

/**
 * implementation helper, to return objects to a caller
 *
 */
class StreamBackedAttachment implements Attachment {
	private EmbeddedFileExtractor.StreamSource supplier;
	private String name;

	public StreamBackedAttachment(String name, EmbeddedFileExtractor.StreamSource supplier) {
		this.name=name;
		this.supplier=supplier;
	}

	@Override
    public InputStream getInputStream() throws IOException {
		// Delegates to the supplier on every call, so each read reopens the source, and the caller
		// must close the returned stream.
		return supplier.open();
	}

	@Override
    public String getName() {
		return name;
	}
}
