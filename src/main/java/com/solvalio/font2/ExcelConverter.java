/*
 * Converts a spreadsheet stream into a PDF document. The workbook is parsed in the constructor,
 * but the PDF is built only when it is first used. Every save, write and page-count method goes
 * through the inner LazyDocument. It creates the document once, copies the workbook's author,
 * title, subject and keywords, paginates the sheets and caches the result. Choosing sheets with
 * setSheetNames drops that cache, so the next access paginates again with the new selection. The
 * render mode is static, shared by all instances, and is read only when a document is created.
 */
package com.solvalio.font2;

import com.solvalio.SpreadsheetException;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.document.DocumentInfo2;
import com.solvalio.office.ExcelConvertOptions;
import com.solvalio.office.ExcelDocument;
import com.solvalio.office.OfficeException;
import com.solvalio.office.PDFSecuritySettings;
import com.solvalio.ooxml.adapters.JaxbSpreadsheetReader;
import com.solvalio.ooxml.source.ExcelFileAdapter;
import com.solvalio.paging.tiling.WorkbookLayout;
import com.solvalio.paging.tiling.WorksheetRenderer;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.sheet.Workbook;
import com.solvalio.kb.model.ExcelModelFactory;
import com.solvalio.kb.reader.WorkbookReader;
import com.solvalio.util.LicenseValidator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ExcelConverter {
	/**
	 * Holds the cached PDF; every output method reaches the document only through this holder.
	 */
	private LazyDocument documentHolder = new LazyDocument();
	/**
	 * Set by LazyDocument when pagination stops at the page limit, so it stays false until a
	 * document has been built.
	 */
	private boolean pageLimitReached = false;
	/**
	 * Static and shared by every instance; it starts at -1 and is applied to each new document at
	 * creation, so changing it later does not alter a document already cached.
	 */
	private static int renderMode = -1;
	private WorkbookLayout workbook = null;
	private ExcelConvertOptions convertOptions = null;
	/**
	 * Null until setSheetNames is called; it is passed to paginate as the sheet selection.
	 */
	private List<String> sheetNames;
	
	public ExcelConverter(InputStream inStream, ExcelConvertOptions options) throws PDFException, OfficeException {
		try {
			this.convertOptions = options;
			
			ExcelFileAdapter excelFileAdapter = new ExcelFileAdapter(inStream);
			WorkbookReader workbookReader = new WorkbookReader(new ExcelModelFactory(), new JaxbSpreadsheetReader());
			// Parsing happens here, so a malformed stream fails in the constructor, with
			// SpreadsheetException wrapped as PDFException, before any PDF work starts.
			Workbook workbookModel = workbookReader.read(excelFileAdapter, options);
			
			workbook = new WorkbookLayout(workbookModel);
		} catch (SpreadsheetException e) {
			throw new PDFException("failed to parse file stream.", e);
		}
	}
	
	public void saveAs(String sOutputFile) throws IOException, PDFException {
		documentHolder.getDocument().writeFile(sOutputFile);
	}

	public void writeTo(OutputStream fos) throws IOException, PDFException {
		documentHolder.getDocument().writeDocument(fos);
	}

	public void saveAsEncrypted(String sOutputFile, PDFSecuritySettings pss) throws PDFException, IOException {
		ProcessDocument doc = documentHolder.getDocument();
		doc.encrypt(pss.getPermissionsPassword(), pss.getOpenPassword(), pss.getPermissions(), null, pss.getEncryptType());
		doc.writeFile(sOutputFile);
	}

	public void writeEncrypted(OutputStream os, PDFSecuritySettings pss) throws PDFException, IOException {
		ProcessDocument doc = documentHolder.getDocument();
		doc.encrypt(pss.getPermissionsPassword(), pss.getOpenPassword(), pss.getPermissions(), null, pss.getEncryptType());
		doc.writeDocument(os);
	}
	
	public ProcessDocument getPdfDocument() throws PDFException {
		return documentHolder.getDocument();
	}
	
	public int getPageCount() throws PDFException {
		return documentHolder.getDocument().getPageCount();
	}

	/**
	 * Only meaningful after a document has been built, since the flag is set during pagination.
	 */
	public boolean isPageLimitReached() {
		return pageLimitReached;
	}
	
	/**
	 * Activates a license key.
	 * @return true if key successfully validated, false otherwise. 
	 */
	public static boolean activateKey(String key) {
		// On a valid key both this class and WordConverter take the session token as their render
		// mode, which makes isRestricted return false for both.
		if (LicenseValidator.validateKey(key, (byte) 48)) {
			renderMode = LicenseValidator.sessionToken;
			WordConverter.setRenderMode(LicenseValidator.sessionToken);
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
		// Restricted whenever the stored render mode differs from the validator's current session
		// token.
		if (renderMode != LicenseValidator.sessionToken) {
			return true;
		}
		return false;
	}

	private class LazyDocument {
		private ProcessDocument document;

		/**
		 * Builds the PDF on the first call and returns the same instance afterwards until reset is
		 * called.
		 */
		public ProcessDocument getDocument() throws PDFException {
			// If document was already generated return generated instance 
			if (document != null) {
				return document;
			}
			
			// Create instance of document and load Excel content into it
			document = new ProcessDocument();

			// Set the render mode based on the current mode
			DocumentUtils.applyRenderMode(document, renderMode);
			document.getDocumentInfo().setProducer("Solvalio PDF SDK " + ExcelDocument.getVersion());
			
			// Extract document info from the workbook
			DocumentInfo2 documentInfo = workbook.getContext();
			if (documentInfo != null) {				
				DocumentInfo pdfDocumentInfo = document.getDocumentInfo();
				pdfDocumentInfo.setAuthor(documentInfo.getAuthor());
				pdfDocumentInfo.setTitle(documentInfo.getTitle());
				pdfDocumentInfo.setSubject(documentInfo.getSubject());
				pdfDocumentInfo.setKeywords(documentInfo.getKeywords());
			}
			
			try {
				// sheetNames may be null here when no selection was made; paginate receives it as
				// it is.
				workbook.paginate(document, convertOptions, sheetNames);
			} catch (ExcelConvertOptions.MaxPageCountReached ex) {
				// Hitting the page limit is not treated as a failure: the message is logged, the
				// flag is set, and whatever pages paginate added before stopping stay in the
				// document for the check below.
				pageLimitReached = true;
				LicenseValidator.log(ex.getLocalizedMessage());
			}

			
			// A document with no pages at all is reported as an error rather than returned.
			if (document.getPageCount() == 0) {
				throw new PDFException("Could not extract any content from the Excel document to convert to PDF");
			}

			return document;
		}

		public void reset() {
			document = null;
		}

	}

	public WorkbookLayout getWorkbook() {
		return this.workbook;
	}

	/**
	 * Lists the names from the layout's sections, not the selection held in the sheetNames field,
	 * and builds a new list on each call.
	 */
	public List<String> getSheetNames() {
		
		List<String> sheetNames = new ArrayList<String>();
		
		for (WorksheetRenderer sheetRenderer : this.workbook.getSections()) {
			sheetNames.add(sheetRenderer.getSheetName());
		}
		
		return sheetNames;
	}

	public void setSheetNames(List<String> newSheetNames) {
		// Dropping the cached document forces the next access to repaginate with the new
		// selection.
		this.documentHolder.reset();
		
		if (newSheetNames != null) {
			// The list is copied, so later changes to the caller's list do not affect pagination;
			// null clears the selection.
			this.sheetNames = new ArrayList<String>(newSheetNames);
		} else {
			this.sheetNames = null;
		}
	}
}
