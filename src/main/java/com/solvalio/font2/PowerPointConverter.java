/*
 * Converts a presentation read from a stream into a ProcessDocument and writes it to a file or
 * stream, optionally encrypted. The constructor parses the input at once, but pages are rendered
 * only when first needed. DocumentHolder then builds the document, applies the shared static mode,
 * copies metadata, renders and caches the result.
 */
package com.solvalio.font2;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.document.DocumentInfo2;
import com.solvalio.office.ExcelDocument;
import com.solvalio.office.PDFSecuritySettings;
import com.solvalio.office.PowerPointConvertOptions;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.document.layout.Document2;
import com.solvalio.document.layout.factory.DocumentFactory;
import com.solvalio.render.shape.DocumentRenderer;
import com.solvalio.presentation.slide.loader.PresentationLoader;
import com.solvalio.util.LicenseValidator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PowerPointConverter {
	private DocumentHolder documentHolder = new DocumentHolder();
	/**
	 * Shared by all instances and starting at -1. isLocked compares it with
	 * LicenseValidator.sessionToken.
	 */
	private static int mode = -1;

	private DocumentRenderer parser;

	public PowerPointConverter(InputStream stream, PowerPointConvertOptions options) throws PDFException {
		try {
			// Null options become defaults, so the resolver and loader always get an object.
			if (options == null) {
				options = new PowerPointConvertOptions();
			}
			FontResolver resolver = new FontResolver(options);
			Document2 document = DocumentFactory.create(PresentationLoader.open(stream, resolver, options));
			parser = new DocumentRenderer(document);
		} catch (Exception e) {
			// Any loading failure, runtime ones included, is wrapped with its cause kept.
			throw new PDFException("failed to parse file stream.", e);
		}
	}

	public void save(String filename) throws IOException, PDFException {
		// The first call renders; later saves reuse the cached document.
		ProcessDocument doc = documentHolder.getDocument();
		doc.writeFile(filename);
	}

	public void save(OutputStream stream) throws IOException, PDFException {
		ProcessDocument doc = documentHolder.getDocument();
		doc.writeDocument(stream);
	}

	public void saveEncrypted(String filename, PDFSecuritySettings encryptedPdfSettings) throws PDFException, IOException {
		ProcessDocument doc = documentHolder.getDocument();
		// encrypt is called on the cached document held for all later calls; the fourth argument
		// is null.
		doc.encrypt(encryptedPdfSettings.getPermissionsPassword(), encryptedPdfSettings.getOpenPassword(),
				encryptedPdfSettings.getPermissions(), null, encryptedPdfSettings.getEncryptType());
		doc.writeFile(filename);
	}

	public void saveEncrypted(OutputStream stream, PDFSecuritySettings encryptedPdfSettings) throws PDFException, IOException {
		ProcessDocument doc = documentHolder.getDocument();
		doc.encrypt(encryptedPdfSettings.getPermissionsPassword(), encryptedPdfSettings.getOpenPassword(),
				encryptedPdfSettings.getPermissions(), null, encryptedPdfSettings.getEncryptType());
		doc.writeDocument(stream);
	}

	public ProcessDocument getDocument() throws PDFException {
		return documentHolder.getDocument();
	}

	private class DocumentHolder {

		private ProcessDocument document;

		public ProcessDocument getDocument() throws PDFException {
			if (document == null) {
				document = new ProcessDocument();

				// mode is read only here, so changing it after the first build has no effect on
				// this document.
				DocumentUtils.applyMode(document, mode);
				// add metadata
				document.getDocumentInfo().setProducer("Example Toolkit "+ExcelDocument.getVersion());

				DocumentInfo2 metadata = parser.getMetadata();
				// Without metadata, only the producer entry is set.
				if (metadata != null) {
					DocumentInfo docInfo = document.getDocumentInfo();

					docInfo.setAuthor(metadata.getAuthor());
					docInfo.setTitle(metadata.getTitle());
					docInfo.setSubject(metadata.getSubject());
					docInfo.setKeywords(metadata.getKeywords());
				}
				try {
					parser.renderPages(document);
				} catch (Exception e) {
					// A PDFException passes through unwrapped; any other exception is wrapped
					// once.
					if (e instanceof PDFException) {
						throw (PDFException) e;
					}
					throw new PDFException("Failed to convert Power Point document", e);
				}
			}
			return document;
		}
	}

	public int getPageCount() throws PDFException {
		// On the first call, getting the page count renders the whole document.
		ProcessDocument doc = documentHolder.getDocument();
		return doc.getPageCount();
	}

	public static boolean unlock(String key) {
		// A valid key sets the shared mode to the session token, which makes isLocked false.
		// WordConverter gets the same token.
		if (LicenseValidator.validateKey(key, (byte)0x30)) {
			mode = LicenseValidator.sessionToken;
			WordConverter.setRenderMode(LicenseValidator.sessionToken);
			return true;
		}
		return false;
	}

	public static void setMode(int mode) {
		// This affects every instance whose document has not yet been built.
		PowerPointConverter.mode = mode;
	}
	
	public static boolean isLocked() {
		// True unless mode equals the current session token.
		return mode != LicenseValidator.sessionToken;
	}
}
