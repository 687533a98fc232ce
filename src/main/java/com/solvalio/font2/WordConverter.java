/*
 * Converts a Word document stream into a PDF that is built as soon as the converter is
 * constructed. The input is buffered in full so it can be parsed twice. renderDocument tries the
 * OOXML reader first, falls back to the binary reader, and maps parse failures to OfficeException
 * before laying the result out into the PDF. load retries a failed layout once in protective mode,
 * after removing the pages the failed pass added. The static render mode is shared with
 * ExcelConverter through activateKey and is applied when each PDF document is created.
 */
package com.solvalio.font2;

import com.solvalio.layout.SectionContainer;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.layout2.LayoutException;
import com.solvalio.layout2.PageFlow;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.document.DocumentInfo2;
import com.solvalio.office.OfficeException;
import com.solvalio.office.PDFSecuritySettings;
import com.solvalio.office.WordConvertOptions;
import com.solvalio.office.WordDocument;
import org.apache.poi.ooxml.POIXMLException;
import org.apache.poi.UnsupportedFileFormatException;
import org.apache.poi.hwpf.OldWordFileFormatException;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ChunkedByteArray;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.util.LicenseValidator;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

import org.apache.xmlbeans.impl.values.XmlValueOutOfRangeException;

public class WordConverter {
	private ProcessDocument pdfDocument;
	private WordConvertOptions convertOptions;
	private static int renderMode = -1;
	private boolean documentInfoApplied = false;
	
	static {
		// Any failure while loading the font list, even an Error, is swallowed so it does not
		// abort class initialisation.
		try {
			// Loads the AWT font list up front
			GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();

		} catch (Throwable t) {
			// Failures are ignored
		}

	}
	
	/**
	 * Render mode and producer are set before load, so they are in place before any page is added.
	 */
	public WordConverter(InputStream inStream, WordConvertOptions options) throws PDFException, IOException, OfficeException {
		pdfDocument = new ProcessDocument();
		// Set the render mode based on the current mode
		DocumentUtils.applyRenderMode(pdfDocument, renderMode);
		pdfDocument.getDocumentInfo().setProducer("Solvalio PDF SDK " + WordDocument.getVersion());
		convertOptions = options;
		load(inStream);
	}

	public WordConverter(InputStream inStream) throws PDFException, IOException, OfficeException {		
		pdfDocument = new ProcessDocument();

		// Set the render mode based on the current mode
		DocumentUtils.applyRenderMode(pdfDocument, renderMode);
		pdfDocument.getDocumentInfo().setProducer("Solvalio PDF SDK " + WordDocument.getVersion());
		// Uses default options when none are given.
		convertOptions = new WordConvertOptions();
		load(inStream);
	}
	
	public void load(InputStream inStream) throws OfficeException, PDFException, IOException {
		// The whole stream is held in memory because it may be read twice, once for the normal
		// pass and once for the retry.
		ChunkedByteArray data = new ChunkedByteArray();
		data.readFrom(inStream);

		// Records the page count before this load, so a retry deletes only the pages this call
		// added; calling load again appends another document to the same PDF.
		int pgStart = pdfDocument.getPageCount();

		try {
			renderDocument(pdfDocument, data.sliceFrom(0), convertOptions, false);
		} catch (DrawException e) {
			// A stuck layout propagates unchanged; other drawing errors lead to one more pass with
			// protectAgainstLayoutErrors set.
			if (e instanceof PageFlow.LayoutStuckException) { // a stuck layout is not retried
				throw e;
			}

			// Example: with 3 pages before the load and 7 after the failed pass, the delete covers
			// indexes 3 to 6 and leaves the earlier 3 pages intact.
			if (pdfDocument.getPageCount() - pgStart > 0) {
				pdfDocument.deletePages(pgStart, pdfDocument.getPageCount() - 1);
			}

			renderDocument(pdfDocument, data.sliceFrom(0), convertOptions, true);
		} catch (XmlValueOutOfRangeException e) {
			if (pdfDocument.getPageCount() - pgStart > 0) {
				pdfDocument.deletePages(pgStart, pdfDocument.getPageCount() - 1);
			}

			renderDocument(pdfDocument, data.sliceFrom(0), convertOptions, true);
		}

	}
	
	/**
	 * Only author, title, subject and keywords are copied; the producer set in the constructor is
	 * kept.
	 */
	private void applyDocumentInfo(DocumentInfo2 docInfo) throws PDFException {
		DocumentInfo pdfInfo = pdfDocument.getDocumentInfo();

		pdfInfo.setAuthor(docInfo.getAuthor());
		pdfInfo.setTitle(docInfo.getTitle());
		pdfInfo.setSubject(docInfo.getSubject());
		pdfInfo.setKeywords(docInfo.getKeywords());
		

	}

	public void saveAs(String sOutputFile) throws IOException, PDFException {
		pdfDocument.writeFile(sOutputFile);
	}

	public void writeTo(OutputStream fos) throws IOException, PDFException {
		pdfDocument.writeDocument(fos);
	}

	public void saveAsEncrypted(String sOutputFile, PDFSecuritySettings pss) throws PDFException, IOException {
		pdfDocument.encrypt(pss.getPermissionsPassword(), pss.getOpenPassword(), pss.getPermissions(), null, pss.getEncryptType());
		pdfDocument.writeFile(sOutputFile);
	}

	public void writeEncrypted(OutputStream os, PDFSecuritySettings pss) throws PDFException, IOException {
		pdfDocument.encrypt(pss.getPermissionsPassword(), pss.getOpenPassword(), pss.getPermissions(), null, pss.getEncryptType());
		pdfDocument.writeDocument(os);
	}

	public ProcessDocument getPdfDocument() {
		return pdfDocument;
	}

	public int getPageCount() {
	    return pdfDocument.getPageCount();
    }

	/**
	 * Falls back to creating the outlines when the document has no root bookmark yet.
	 */
	public Bookmark getRootBookmark() throws PDFException {
		Bookmark root = pdfDocument.getRootBookmark();
		if (root == null) {
			root = pdfDocument.createOutlines();
		}
		return root;
	}
	
	/**
	 * Activates a license key.
	 * @return true if key successfully validated, false otherwise. 
	 */
	public static boolean activateKey(String key) {
		// A valid key sets the render mode of both converters to the session token.
		if (LicenseValidator.validateKey(key, (byte) 48)) {
			renderMode = LicenseValidator.sessionToken;
			ExcelConverter.setRenderMode(LicenseValidator.sessionToken);
			return true;
		}
		return false;
	}
	
	/**
	 * Sets the render mode applied to the documents created by this converter.
	 */
	public static void setRenderMode(int renderMode2) {
		renderMode = renderMode2;
	}
	
	public static boolean isRestricted() {
		if (renderMode != LicenseValidator.sessionToken) {
			return true;
		}
		return false;
	}


	/**
	 * protectAgainstLayoutErrors is passed only to the OOXML reader; the binary reader is built
	 * without it.
	 */
	private void renderDocument(ProcessDocument pdfDocument, InputStream inStream, WordConvertOptions options, boolean protectAgainstLayoutErrors) throws IOException, OfficeException, PDFException {		
		SectionContainer wordDocument = null;
		
		try {
			wordDocument = new com.solvalio.bb.docx.WordDocument2(inStream, options, protectAgainstLayoutErrors);
		} catch (POIXMLException poie) {
			// The OOXML attempt has consumed the stream, so it is rewound before the binary reader
			// reads it.
			inStream.reset();
			
			try {
				wordDocument = new com.solvalio.bb.word.WordDocument2(inStream, options);
			} catch (OfficeXmlFileException e) {
				Throwable cause = poie.getCause();
				
				// A SecurityException, thrown directly or wrapped in a reflective call, gets a
				// hint about conflicting signed schema jars.
				if (cause instanceof InvocationTargetException) {
					Throwable targetException = ((InvocationTargetException)cause).getTargetException();
					if (targetException instanceof SecurityException) {
						throw new OfficeException("If you are using a different OOXML-schemas jar in your project you might try removing signing info from the jWordConvert.jar", targetException);
					}
				} else if (cause instanceof SecurityException) {
					throw new OfficeException("If you are using a different OOXML-schemas jar in your project you might try removing signing info from the jWordConvert.jar", cause);
				}
				
				if (cause instanceof OfficeException) {
					throw (OfficeException)cause;
				}
				
				if (cause instanceof UnsupportedFileFormatException) {
					//Better error message for unsupported types
					throw new OfficeException(cause.getMessage(), cause);
				}
				
				throw new OfficeException("Failed to parse document", cause);
			} catch (OfficeException e) {
				throw e;
			} catch (OldWordFileFormatException e) {
				throw new OfficeException("Word File Format is older than Word97, can not parse.", e);
			} catch (IOException e) {
				throw new OfficeException("I/O error. File may be invalid.", e);
			} catch (Throwable t) {
				throw new OfficeException("Failed to parse document", t);
			}
		} catch (SecurityException e) {
			throw new OfficeException("If you are using a different ooxml-schemas jar in your project you might try removing signing info from the jwordconvert.jar", e);
		}
		
		try {			
			// Document info comes only from the first document rendered into this PDF; later loads
			// and the retry pass do not overwrite it.
			if (!documentInfoApplied) {
				applyDocumentInfo(wordDocument.getDocumentInfo());
				documentInfoApplied = true;
			}
			
			// A LayoutException from this step becomes an OfficeException with the layout error as
			// its cause.
			com.solvalio.layout2.WordConverter.convert(wordDocument, pdfDocument, options);
	
		} catch (LayoutException e) {
			throw new OfficeException("Failed to render document.", e);
		}
	}
}
