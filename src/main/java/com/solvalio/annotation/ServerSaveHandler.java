/*
 * Saves by uploading the named file to the server URL given at construction through UploadHelper.
 * A wait cursor shows on the viewer during the upload, and a confirmation dialog appears when the
 * upload succeeds.
 */
package com.solvalio.annotation;

import com.solvalio.annotation.upload.UploadHelper;
import com.solvalio.pdf.io.MessageDialog2;

import java.awt.Cursor;
import java.io.File;
import java.net.URL;

public class ServerSaveHandler implements DocumentSaver {
	private URL serverUrl;

	public ServerSaveHandler(URL serverUrl) {
		this.serverUrl = serverUrl;
	}

	/**
	 * Returns the upload result and shows no message on failure; the finally block restores the
	 * default cursor even if the upload throws.
	 */
	@Override
	public boolean accept(NotesViewer owner, String filename, File file) {
		
		// show a wait cursor till server response.
		owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
		
			boolean success = new UploadHelper().upload(owner, filename, serverUrl);
			if (success) {
				MessageDialog2.showMessage(owner, "The PDF document has been saved to the server.");
			}
			
			return success;
			
		} finally {
			owner.setCursor(Cursor.getDefaultCursor());
		}
	}

	
}
