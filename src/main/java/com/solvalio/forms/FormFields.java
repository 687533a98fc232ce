package com.solvalio.forms;

import com.solvalio.ab.LicenseCommand;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.LicenseException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.pdf.errors.PDFErrorHandling;
import com.solvalio.pdf.version.ProductVersionPrinter6;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.util.LicenseValidator;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

/**
 * FormFields provides methods specific to working with form fields including importing
 * and exporting data, flattening documents.
 *
 */

public class FormFields {
	private static final String PRODUCT_NAME = "jPDFFields"; //$NON-NLS-1$
	private static final String VERSIONED_NAME = PRODUCT_NAME + ' ' + ProductVersionPrinter6.FULL_VERSION;
	private static final String DEMO_NAME = VERSIONED_NAME + " - Demo Version"; //$NON-NLS-1$
	/**
	 * Starts at -1, so until a license is activated or set, getProductName reports the demo name
	 * and new documents receive the unlicensed state.
	 */
	private static int licenseState = -1;

	/**
	 * Prevent XFADynamicException from being thrown.
	 */
	static {
		// Runs once when the class loads, before any document is opened, so XFA dynamic forms are
		// read without raising XFADynamicException.
		PDFErrorHandling.setThrowXFADynamicException(false);
	}

	private ProcessDocument document;

	/**
	 * Loads a PDF from an input stream and unlocks the document with the provided password.
	 * 
	 * @param in
	 *            input stream holding PDF data
	 * @param password
	 *            password provider for encrypted PDFs
	 * @throws PDFException
	 *             Signifies that an error has occurred while reading the PDF
	 */
	public FormFields(InputStream in, IPassword password) throws PDFException {
		document = new ProcessDocument(in, password);
		// The license state is read at construction time only; activating a license afterwards
		// does not change documents already opened.
		DocumentUtils.setCurrentPage(document, licenseState);
		// Must follow the license step so annotations are loaded from a document that already
		// carries its license state.
		loadAnnotations();
	}

	/**
	 * Loads a PDF from a file name and unlocks the document with the
	 * provided password.
	 * 
	 * @param fName
	 *            the file name of the document
	 * @param password
	 *            password provider for encrypted PDFs
	 * @throws PDFException
	 *             Signifies that an error has occurred while reading the PDF
	 */
	public FormFields(String fName, IPassword password) throws PDFException {
		document = new ProcessDocument(fName, password);
		DocumentUtils.setCurrentPage(document, licenseState);
		loadAnnotations();
	}
	
	/**
	 * Loads a PDF from a {@link URL} reference and unlocks the document with the
	 * provided password.
	 * 
	 * @param url
	 *            the URL to the document
	 * @param password
	 *            password provider for encrypted PDFs
	 * @throws PDFException
	 *             Signifies that an error has occurred while reading the PDF
	 */
	public FormFields(URL url, IPassword password) throws PDFException {
		document = new ProcessDocument(url, password);
		DocumentUtils.setCurrentPage(document, licenseState);
		loadAnnotations();
	}

	/**
	 * Close the source of the PDF
	 */
	public void close() {
		try {
			// Closes the underlying PDF source; an IOException is logged and swallowed, so callers
			// never see a close failure.
			document.getPDFSource().openData().close();
		} catch (IOException e) {
			LicenseValidator.logThrowable(e);
		}
	}


	/**
	 * Retrieves an object containing document specific information
	 * 
	 * @return A DocumentInfo object initialized from the current PDF
	 */
	public DocumentInfo getDocumentInfo() {
		return document.getDocumentInfo();
	}

	/**
	 * Returns the product name
	 * 
	 * @return The product name that includes the product version, marked as demo when not licensed
	 */
	public static String getProductName() {
		// Any value other than the licensed state, including the initial -1, yields the demo name.
		if (licenseState != LicenseValidator.sessionToken) {
			return DEMO_NAME;
		}
		return VERSIONED_NAME;
	}

	/**
	 * Exports form field data to a stream
	 * 
	 * @param os
	 *            OutputStream
	 * @param type
	 *            data type of the stream
	 * @param setReadOnly
	 *            read-only flag
	 * @throws PDFException
	 *             Signifies that an error has occurred while writing the data to stream
	 * @throws IOException
	 *             Signifies any errors that occur while saving to the output stream
	 */
	public void exportFormDataEncoded(OutputStream os, String type,
			boolean setReadOnly) throws PDFException, IOException {
		// Each form method returns silently when there is no document or no AcroForm, so a PDF
		// without a form produces no output and no exception.
		if (document == null || document.getAcroForm() == null) {
			return;
		}

		document.getAcroForm().writeFdf(os, type, setReadOnly);
	}

	/**
	 * Exports form field data to a file
	 * 
	 * @param fileName
	 *            the name of the file to save the data in
	 * @param setReadOnly
	 *            read-only flag
	 * @throws PDFException
	 *             Signifies that an error has occurred while writing the data
	 * @throws IOException
	 *             Signifies any errors that occur while saving the file
	 */
	public void exportFormDataToFile(String fileName, boolean setReadOnly) throws PDFException, IOException {
		if (document == null || document.getAcroForm() == null) {
			return;
		}

		document.getAcroForm().exportFdfFile(fileName, setReadOnly);
	}


	/**
	 * Exports form field data to a stream
	 * 
	 * @param os
	 *            OutputStream
	 * @param format
	 *            Data format of output
	 * @param setReadOnly
	 *            read-only flag
	 * @throws PDFException
	 *             Signifies that an error has occurred while writing the data to stream
	 */
	public void exportFormData(OutputStream os, String format, boolean setReadOnly) throws PDFException {
		if (document == null || document.getAcroForm() == null) {
			return;
		}

		document.getAcroForm().writeXfdf(os, format, setReadOnly);
	}

	/**
	 * Imports field data from a File
	 * 
	 * @param fileName
	 *            name of the file to import from
	 * @param fillsFields
	 *            fill flag passed on to the form
	 * @throws PDFException
	 *             Signifies that an error has occurred while reading the data
	 * 
	 */
	public void importFormDataFromFile(String fileName, boolean fillsFields) throws PDFException {
		if (document == null || document.getAcroForm() == null) {
			return;
		}

		document.getAcroForm().importFdfFile(fileName);
	}

	/**
	 * Imports field data from a File
	 * 
	 * @param filePath
	 *            The path of the file to import from
	 * @param fillsFields
	 *            fill flag passed on to the form
	 * @throws IOException
	 *             Signifies I/O related errors
	 * @throws PDFException
	 *             Signifies that an error has occurred while reading the data
	 * 
	 */
	public void importFormDataFromPath(String filePath, boolean fillsFields) throws IOException, PDFException {
		if (document == null || document.getAcroForm() == null) {
			return;
		}

		document.getAcroForm().importXdpFile(filePath);
	}

	/**
	 * Writes field data to a stream
	 * 
	 * @param os
	 *            the OutputStream to save the data to
	 * @param type
	 *            data type of the stream
	 * @param estFDFSize
	 *            size estimate flag
	 * @throws IOException
	 *             Signifies any errors that occur while saving to the output stream
	 * @throws PDFException
	 *             Signifies that an error has occurred while writing the data to stream
	 */
	public void writeFormData(OutputStream os, String type, boolean estFDFSize) throws IOException, PDFException {
		if (document == null || document.getAcroForm() == null) {
			return;
		}

		document.getAcroForm().writeXdp(os, type, estFDFSize);
	}

	/**
	 * Removes form fields and widget annotations that match the field flag criteria.
	 * 
	 * @param visibleOnly
	 *            - visible-only flag
	 * @param hiddenOnly
	 *            - hidden-only flag
	 * @throws PDFException
	 *             Signifies that an error has occurred while processing the
	 *             document
	 */
	public void setFieldFlags(boolean visibleOnly, boolean hiddenOnly) throws PDFException {
		// Delegates with partial names turned off.
		setFieldFlags(visibleOnly, false, hiddenOnly);
	}

	/**
	 * Removes form fields and widget annotations that match the field flag criteria, optionally including partial names.
	 * 
	 * @param visibleOnly
	 *            - visible-only flag
	 * @param partialNames
	 *            - whether partial names are considered
	 * @param hiddenOnly
	 *            - hidden-only flag
	 * @throws PDFException
	 *             Signifies that an error has occurred while processing the
	 *             document
	 */
	public void setFieldFlags(boolean visibleOnly, boolean partialNames, boolean hiddenOnly) throws PDFException {
		// Only the document null check applies here; the filtering does not require an AcroForm.
		if (document != null) {
			document.removeAnnotationsFiltered(visibleOnly,  partialNames, hiddenOnly);
		}
	}

	/**
	 * Enumerate all form fields
	 * 
	 * @return Vector of the form fields, or null if the document has no form
	 */
	public Vector<AcroFormField> getFormFields() {
		if (document == null || document.getAcroForm() == null) {
			// Callers must handle null for a document without a form, unlike the boolean queries
			// below, which return false.
			return null;
		}
		return document.getAcroForm().getFields();
	}

	/**
	 * Get a form field object
	 * 
	 * @param fieldName
	 *            the fully-qualified field name
	 * @return a AcroFormField object, or null if the document has no form
	 */
	public AcroFormField getFormField(String fieldName) {
		if (document == null || document.getAcroForm() == null) {
			return null;
		}

		return document.getAcroForm().getField(fieldName);
	}

	/**
	 * Import AcroFormFields from a FDF document.
	 * 
	 * @param fis
	 *            InputStream
	 * @throws PDFException
	 *             Signifies that an error has occurred while importing the data
	 */
	public void importFdf(InputStream fis) throws PDFException {
		if (document == null || document.getAcroForm() == null) {
			return;
		}
		
		document.getAcroForm().importFdf(fis);
	}

	/**
	 * Import AcroFormFields from a XFDF document
	 * 
	 * @param fileName
	 *            the fully qualified path of the XFDF file
	 * @throws PDFException
	 *             Signifies that an error has occurred while importing the data
	 */
	public void importXfdf(String fileName) throws PDFException {
		if (document == null || document.getAcroForm() == null) {
			return;
		}
		
		document.getAcroForm().importXfdfFile(fileName);
	}

	/**
	 * Passes an FDF data stream on to the form
	 * 
	 * @param fdfOs
	 *            the data stream
	 * @throws PDFException
	 *             Signifies that an error has occurred while processing the data
	 */
	public void exportFdf(InputStream fdfOs) throws PDFException {
		if (document == null || document.getAcroForm() == null) {
			return;
		}

		document.getAcroForm().importFdf(fdfOs);
	}

	/**
	 * Export the form fields to an XFDF document
	 * 
	 * @param fileName
	 *            fully qualified file name
	 * @throws PDFException
	 *             Signifies that an error has occurred while exporting the data
	 * @throws IOException
	 *             Signifies any errors that occur while writing the file
	 */
	public void exportXfdfToFile(String fileName) throws PDFException, IOException {
		if (document == null || document.getAcroForm() == null) {
			return;
		}
		
		document.getAcroForm().exportToFile(fileName, true);
	}

	/**
	 * Passes an XFDF data stream on to the form
	 * 
	 * @param fdfOs
	 *            the data stream
	 * @throws PDFException
	 *             Signifies that an error has occurred while processing the data
	 * @throws IOException
	 *             Signifies I/O related errors
	 */
	public void exportXfdf(InputStream fdfOs) throws PDFException, IOException {
		if (document == null || document.getAcroForm() == null) {
			return;
		}
		
		document.getAcroForm().importXfdf(fdfOs);
	}

	/**
	 * Removes a form field from the form.
	 * 
	 * @param field
	 *            name of form field to remove
	 * @throws PDFException
	 *             Signifies that an error has occurred while removing the field
	 * 
	 */
	public void removeField(String field) throws PDFException {
		if (document == null || document.getAcroForm() == null) {
			return;
		}
		
		AcroFormField f = document.getAcroForm().getField(field);
		if (f != null)
			((com.solvalio.pdf.form.field.AcroForm) document.getAcroForm()).removeField((com.solvalio.pdf.form.field.FormField) f);
	}

	/**
	 * Reset the value of all form fields
	 * 
	 * @throws PDFException
	 *             Signifies that an error has occurred while reading the
	 *             document
	 */
	public void resetFields() throws PDFException {
		if (document == null || document.getAcroForm() == null) {
			return;
		}

		document.getAcroForm().resetAllFields();
	}

	/**
	 * Saves the modified PDF to disk.
	 * 
	 * @param fileName
	 *            String fully-qualified path of where to save the file
	 * @throws PDFException
	 *             errors related to the file contents
	 * @throws IOException
	 *             errors related to the file system
	 */
	public void saveToFile(String fileName) throws IOException, PDFException {
		if (document != null) {
			document.writeFile(fileName);
		}
	}

	/**
	 * Write the PDF data to an output stream
	 * 
	 * @param out
	 *            OutputStream to save PDF data to
	 * @throws IOException
	 *             errors related to writing to the output stream
	 * @throws PDFException
	 *             errors related to the file contents
	 */
	public void saveTo(OutputStream out) throws IOException, PDFException {
		if (document != null) {
			document.writeDocument(out);
		}
	}

	/**
	 * Validates the supplied license key. Call before constructing any objects.
	 * 
	 * @param licenseKey the license key to validate
	 * @param applet the Applet instance to use in validating the license
	 * @return Whether or not the license was activated successfully
	 */
	public static boolean activateLicense(String licenseKey, Applet applet) {
		// Product code 21 ties the key to this product; the Launcher passes the same code. The
		// state only changes on success, so a failed call leaves an earlier activation in place.
		if (LicenseValidator.isAppletLicensed(licenseKey, (byte) 21, applet)) {
			licenseState = LicenseValidator.sessionToken;
			return true;
		}
		return false;
	}

	/**
	 * Validates the supplied license key. Call before constructing any objects.
	 * 
	 * @param keyStr the license key to validate
	 * @return Whether or not the license was activated successfully
	 */
	public static boolean activateLicenseKey(String keyStr) {
		// On failure licenseState is left unchanged.
		if (LicenseValidator.validateKey(keyStr, (byte) 21)) {
			licenseState = LicenseValidator.sessionToken;
			return true;
		}
		return false;
	}

	/**
	 * Delegates to the licensing package's validator, not to the util LicenseValidator used by the
	 * activate methods, and does not touch licenseState here.
	 */
	public static void loadLicense(InputStream is) throws LicenseException {
		com.solvalio.ab.LicenseValidator.loadLicense(is);
	}

	
	public static void loadLicenseFile(String licFilePath) throws LicenseException, IOException {
		com.solvalio.ab.LicenseValidator.loadLicenseFile(licFilePath);
	}

	/**
	 * Determine whether or not any form fields have been modified, added or
	 * removed
	 * 
	 * @return True if the form has been modified in any way
	 */
	public boolean isDirty() {
		if (document == null || document.getAcroForm() == null) {
			return false;
		}

		return document.getAcroForm().isXfa();
	}

	/**
	 * Returns true if there is one or more JavaScript actions
	 * 
	 * @return True if there is one or more JavaScript actions
	 */
	public boolean hasJavaScriptFields() {
		if (document == null || document.getAcroForm() == null) {
			return false;
		}

		return document.getAcroForm().isFullXfa();
	}

	/**
	 * This method provides information on whether or not the document has been
	 * modified or not.
	 * 
	 * @return modification state
	 */
	public boolean isModified() {
		if (document == null || document.getAcroForm() == null) {
			return false;
		}

		return document.getAcroForm().isXfaOnly();
	}
	
	/**
	 * Returns true if the document contains embedded JavaScript
	 * @return true if document has JavaScript
	 */
	public boolean hasJavaScript() {
		// Unlike the form queries, there is no null check on document here.
		return document.containsJavaScript();
	}
	
	/**
	 * Calls getAnnotations on every page purely for its side effect of loading them; the results
	 * are discarded. A page failure aborts construction with PDFException.
	 */
	private void loadAnnotations() throws PDFException {
		for (int i = 0; i < document.getPageCount(); i++) {
			document.getPage(i).getAnnotations();
		}
	}

	/**
	 * Checks the specified field name against the document.
	 * @param fieldName widget name
	 * @return the result of the check
	 * @throws PDFException signifies that an error occurred while checking against the specified field name
	 */
	public boolean hasField(String fieldName) throws PDFException {
		// Passes the field name to hasPermission on the document.
		return document.hasPermission(fieldName);

	}

	/**
	 * Package-private so that only FormsLicense and classes in this package can set the state
	 * without a key.
	 */
	static void setLicenseState(int licenseState) {
		FormFields.licenseState = licenseState;
	}
	
	public static class Launcher extends LicenseCommand {
		public static void main(String[] args) {
			Launcher main = new Launcher();
			// Uses the same product name and product code 21 as activateLicense.
			main.dispatch(args, PRODUCT_NAME, "v2022R1", "15", (byte) 21, "jPDFFields.keyreq", "jPDFFields.jar");
		}
	}
}
