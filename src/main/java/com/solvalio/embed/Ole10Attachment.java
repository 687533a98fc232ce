/*
 * Presents an Ole10Native object's data buffer and label as an attachment.
 */
package com.solvalio.embed;

import com.solvalio.attachments.Attachment;
import org.apache.poi.poifs.filesystem.Ole10Native;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * implementation helper, to return objects to a caller
 *
 */
class Ole10Attachment implements Attachment {
	private Ole10Native ole10Native;

	public Ole10Attachment(Ole10Native ole10Native) {
		this.ole10Native=ole10Native;
	}
	
	@Override
    public InputStream getInputStream() {
		// Wraps the data buffer in a new stream on each call, so the attachment can be read more
		// than once.
		return new ByteArrayInputStream(ole10Native.getDataBuffer());
	}

	@Override
    public String getName() {
		// The label from the native object becomes the attachment's name.
		return ole10Native.getLabel();
	}
}
