package com.solvalio.db;

import com.solvalio.ab.LicenseCommand;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.db.compliance.ComplianceOptions2;
import com.solvalio.db.compliance.PdfAConversions;
import com.solvalio.db.compliance.Profile;
import com.solvalio.db.compliance.ProfileTag;
import com.solvalio.db.compliance.ValidationMarker;
import com.solvalio.db.document.Document2;
import com.solvalio.db.document.ViewSettings;
import com.solvalio.db.document.model.DocumentMetadataImpl;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.util.LicenseValidator;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.LicenseException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.version.ProductVersionPrinter4;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The Preflight class provides preflight document analysis.
 * 
 */
public class Preflight {

	/**
	 * Command-line entry point that hands license-request arguments to LicenseCommand.
	 */
	public static class Launcher extends LicenseCommand {
		public static void main(String[] args) {
			// These arguments are passed unchanged to the dispatcher. The byte must match the one
			// passed to LicenseValidator.validateKey in setLicenseKey.
			new Launcher().dispatch(args, productName, "v2022R1", "15", (byte) 26, "jPDFPreflight.keyreq", "jPDFPreflight.jar");
		}
	}
	
	private static final String productName = "jPDFPreflight";
	/**
	 * Resolved once, when the class loads, so later version changes are not picked up.
	 */
	private static final String fullName = productName + ' ' + ProductVersionPrinter4.FULL_VERSION;
	private static final String demoName = fullName + " - Demo Version";
	
	/**
	 * Shared by every instance in the JVM. Until setLicenseKey succeeds or setLicenseState is
	 * called, it stays at -1 and getProductName returns the demo name.
	 */
	private static int licenseState = -1;
	
	private ProcessDocument document = null;
	
	/**
	 * Create a document from file with given password.
	 * 
	 * @param filename the name of the path in which to open the file
	 * @param pass the password -- necessary if the document is encrypted
	 * 
	 * @throws PDFException if an error parsing the document occurs.
	 */
	public Preflight(String filename, IPassword pass) throws PDFException {
		// Each constructor opens the document first and then applies the license state held at
		// that moment. Changing the state later does not affect this document.
		document = new ProcessDocument(filename, pass);
		
		DocumentUtils.setCurrentPage(document, licenseState);
	}
	
	/**
	 * Create a document from input stream and with given password.
	 * 
	 * @param ins the input stream from which to open the file
	 * @param pass the password -- necessary if the document is encrypted
	 * 
	 * @throws PDFException if an error parsing the document occurs.
	 */
	public Preflight(InputStream ins, IPassword pass) throws PDFException {
		document = new ProcessDocument(ins, pass);
		
		DocumentUtils.setCurrentPage(document, licenseState);
	}
	
	/**
	 * Create a document from URL and with given password.
	 * 
	 * @param url the URL from which to open the file
	 * @param pass the password -- necessary if the document is encrypted
	 * 
	 * @throws PDFException if an error parsing the document occurs.
	 */
	public Preflight(URL url, IPassword pass) throws PDFException {
		document = new ProcessDocument(url, pass);
		
		DocumentUtils.setCurrentPage(document, licenseState);
	}
	
	/**
	 * Create a document from document source and with given password.
	 * 
	 * @param source the DocumentSource from which to open the file
	 * @param pass the password -- necessary if the document is encrypted
	 * 
	 * @throws PDFException if an error parsing the document occurs.
	 */
	public Preflight(DocumentSource source, IPassword pass) throws PDFException {
		document = new ProcessDocument(source, pass);
		
		DocumentUtils.setCurrentPage(document, licenseState);
	}
	
	/**
	 * Closes only the underlying input source. An IOException is logged and not rethrown, so close
	 * never fails for the caller.
	 */
	public void close() {
		try {
			document.getPDFSource().getRandomAccessSource().close();
		} catch (IOException ex) {
			LicenseValidator.logThrowable(ex);
		}
	}

	/**
	 * Verify the source against the host profile.
	 * @param target the {@link Profile} to verify against
	 * @param listener listener to receive progress off of analysis
	 * @return the {@link Document2} that holds the verification result
	 * @throws PDFException
	 * @throws IOException
	 */
	public Document2 verify(ValidationMarker target, PreflightListener listener) throws PDFException, IOException {
		// The label is chosen when verification starts, so a later license change does not alter
		// it.
		DocumentMetadataImpl metadata = new DocumentMetadataImpl("Acme " + getProductName());

		// Measures wall-clock time for the conversion alone. For example, starting at 1000 ms and
		// ending at 1450 ms stores a length of 450.
		long start = System.currentTimeMillis();
		// The cast requires every ComplianceProfile passed in to be a Profile subclass. Otherwise
		// a ClassCastException is thrown. The false flag is the one difference from verifySigned.
		ErrorHandler result = PdfAConversions.convert((Profile)target, new PdfaDocument(document, false), listener);
		metadata.setLength(System.currentTimeMillis() - start);
		
		// The returned Document2 is this ErrorHandler, so finish and processRange can cast it
		// back.
		result.setMetadata(metadata);
		return result;
	}

	/**
	 * Verify the source against the host profile, handling digital signatures.
	 * @param target the {@link Profile} to verify against
	 * @param listener listener to receive progress of analysis
	 * @return the {@link Document2} that holds the verification result
	 * @throws PDFException
	 * @throws IOException
	 */
	public Document2 verifySigned(ProfileTag target, PreflightListener listener) throws PDFException, IOException {
		// A profile that does not override getSignatureInfo returns null here, and that null is
		// handled below.
		ComplianceOptions2 info = ((Profile)target).getSignatureInfo();
		// Usage rights are cleared before the permission check, so in strict mode they are dropped
		// even if the check then fails.
		if (info != null && info.getStrict()) {
			document.clearUsageRights();
		}

		// Check permission to modify the document.
		PermissionChecks.ensureChangeDocument(document);

		// A signed document is only accepted when the profile enables signature handling. In that
		// case the signatures are removed before conversion, not kept.
		if(com.solvalio.graphics.DocumentUtils.hasSignatures(document)) {
			if (info == null || !info.getEnabled()) {
				throw new PDFException(Messages.instance.getString("PreflightSignatureException"));
			} else {
				// Clear any signatures that may be present.
				com.solvalio.graphics.DocumentUtils.removeSignatures(document);
			}
		}

		DocumentMetadataImpl metadata = new DocumentMetadataImpl("Acme " + getProductName());
		
		long start = System.currentTimeMillis();
		// The true flag marks this document as prepared for signed processing.
		ErrorHandler result = PdfAConversions.convert((Profile)target, new PdfaDocument(document, true), listener);
		metadata.setLength(System.currentTimeMillis() - start);
		
		result.setMetadata(metadata);
		return result;
	}
	
	/**
	 * Finish off any processing and clean up.
	 * @param doc the {@link Document2} that represents the work to finish
	 * @throws PDFException
	 */
	public void finish(Document2 doc) throws PDFException {
		((ErrorHandler)doc).saveChanges();
	}
	
	/**
	 * Same as the four-argument overload, but uses default ViewSettings.
	 */
	public void processRange(Document2 document, int min, int max) throws PDFException, IOException {
		((ErrorHandler)document).generateReport(min, max, new ViewSettings());
	}

	/**
	 * Process a range of pages for the input document under the given settings.
	 * @param document the {@link Document2} to process
	 * @param min the first page index
	 * @param max the last page index
	 * @param format the {@link ViewSettings} to use
	 * @throws PDFException
	 * @throws IOException
	 */
	public void processRange(Document2 document, int min, int max, ViewSettings format) throws PDFException, IOException {
		((ErrorHandler)document).generateReport(min, max, format);
	}
	
	/**
	 * Saves the document to a path as a file.
	 * 
	 * @param filename the filename to save to.
	 * 
	 * @throws IOException if an I/O error occurs.
	 * @throws PDFException if a PDF error occurs.
	 */
	public void saveAs(String filename) throws IOException, PDFException {
		// Writes the document in its current state, including any changes made by verifySigned.
		document.writeFile(filename);
	}
	
	public void saveTo(OutputStream os) throws IOException, PDFException {
		document.writeDocument(os);
	}
	
	public DocumentInfo getDocumentInfo() {
		return document.getDocumentInfo();
	}
	
	/**
	 * Returns the current page count of the document.
	 * 
	 * @return the current page count of the document.
	 */
	public int getPageCount() {
		return document.getPageCount();
	}
	
	public static String getProductName() {
		// Any value other than the session token counts as demo, and that includes the initial -1.
		if (licenseState != LicenseValidator.sessionToken) {
			return demoName;
		}
		return fullName;
	}
	
	public static boolean setLicenseKey(String licenseKey) {
		// The key is checked against the product code. Only a successful check changes the state,
		// so a failed key leaves any earlier state in place.
		if (LicenseValidator.validateKey(licenseKey, (byte) 26)) {
			licenseState = LicenseValidator.sessionToken;
			return true;
		}
		return false;
	}
	
	/**
	 * Delegates to the loader. licenseState is not updated here.
	 */
	public static void loadLicense(InputStream license) throws LicenseException {
		com.solvalio.ab.LicenseValidator.loadLicense(license);
	}
	
	public static void loadLicenseFile(String filename) throws LicenseException, IOException {
		com.solvalio.ab.LicenseValidator.loadLicenseFile(filename);
	}
	
	/**
	 * Retrieves the underlying document object.
	 * 
	 * @return the underlying document object.
	 */
	ProcessDocument getDocument() {
		// Package-private, and it returns the live document rather than a copy.
		return document;
	}
	
	/**
	 * Creates a new empty document.
	 * 
	 * @return a new empty document.
	 * 
	 * @throws PDFException if an error parsing the document occurs.
	 */
	static ProcessDocument newEmptyDocument() throws PDFException {
		ProcessDocument doc = new ProcessDocument();
		// Every factory method applies the shared license state the same way the constructors do.
		DocumentUtils.setCurrentPage(doc, licenseState);
		
		return doc;
	}
	
	/**
	 * Create a document from input stream and with given password.
	 * 
	 * @param ins the input stream from which to open the file
	 * @param pass the password -- necessary if the document is encrypted
	 * 
	 * @throws PDFException if an error parsing the document occurs.
	 */
	static ProcessDocument openDocument(InputStream ins, IPassword pass) throws PDFException {
		ProcessDocument doc = new ProcessDocument(ins, pass);
		DocumentUtils.setCurrentPage(doc, licenseState);
		
		return doc;
	}
	
	/**
	 * Package-private, and reached through PreflightSupport.setLicenseState.
	 */
	static void setLicenseState(int licenseState) {
		Preflight.licenseState = licenseState;
	}
}
