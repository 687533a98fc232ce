package com.solvalio.annotation.upload;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.field.FormSubmitter;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.UrlConnectionFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the viewer's document to a server: an HTTP POST of the saved PDF, with the file name in
 * the Content-Disposition header.
 */
public class UploadHelper {

	/**
	 * @return true when the server accepted the document (a 2xx response); when saving or sending
	 *         fails the error is shown and false is returned
	 */
	public boolean upload(NotesViewer owner, String filename, URL serverUrl) {
		try {
			// The whole document is saved into memory first, so a failing save shows its error
			// before any connection is opened.
			ByteArrayOutputStream pdf = new ByteArrayOutputStream();
			((ProcessDocument) owner.getDocument()).saveDocument(pdf);

			HttpURLConnection conn = (HttpURLConnection) new UrlConnectionFactory(serverUrl).openConnection();
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", FormSubmitter.PDF_MIME_TYPE);
			conn.setRequestProperty("Content-Disposition", "attachment; filename=\"" + filename + "\"");
			// Closing the output stream ends the request body; getResponseCode then completes the
			// request and waits for the server's answer.
			try (OutputStream out = conn.getOutputStream()) {
				pdf.writeTo(out);
			}
			int code = conn.getResponseCode();
			conn.disconnect();
			// A non-2xx answer returns false with no message; only exceptions reach the error
			// dialog.
			return code >= 200 && code < 300;
		} catch (PDFException | IOException e) {
			MessageDialog2.showErrorWithException(owner, "The PDF document could not be saved to the server.", e.getMessage(), e);
			return false;
		}
	}
}
