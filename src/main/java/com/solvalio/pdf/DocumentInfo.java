package com.solvalio.pdf;

import com.solvalio.pdf.io.UrlConnectionFactory;
import com.solvalio.rb.document.PDFDocumentBase;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Date;

/**
 * DocumentInfo provides convenient access to a document's metadata.
 * The key constants are provided below to specify a property by which
 * to look up a particular data value:
 *   KEY_TITLE
 *   KEY_AUTHOR, 
 *   KEY_CREATIONDATE,
 *   KEY_MODDATE,
 *   KEY_PRODUCER,
 *   KEY_SUBJECT,
 *   KEY_KEYWORDS,
 *   KEY_CREATOR, or
 *   KEY_TRAPPED.
 */
public abstract class DocumentInfo {
	/**
	 * Description of the object represented by the document.
	 */
	public static final String KEY_TITLE = "Title"; //$NON-NLS-1$
	/**
	 * Name of the person who created the document.
	 */
	public static final String KEY_AUTHOR = "Author"; //$NON-NLS-1$
	/**
	 * Date and time the document was originally created.
	 */
	public static final String KEY_CREATIONDATE = "CreationDate"; //$NON-NLS-1$
	/**
	 * Date and time the document was most recently modified.
	 */
	public static final String KEY_MODDATE = "ModDate"; //$NON-NLS-1$
	/**
	 * If the document was converted to PDF from another format, the name of the conforming product that created the original document or its conversion to PDF.
	 */
	public static final String KEY_PRODUCER = "Producer"; //$NON-NLS-1$
	/**
	 * Subject of the document.
	 */
	public static final String KEY_SUBJECT = "Subject"; //$NON-NLS-1$
	/**
	 * Keywords associated with the document.
	 */
	public static final String KEY_KEYWORDS = "Keywords";	 //$NON-NLS-1$
	/**
	 * If the document was converted to PDF from another format, the name of the conforming product that converted it to PDF.
	 */
	public static final String KEY_CREATOR = "Creator"; //$NON-NLS-1$
	/**
	 * Whether the document has been modified to include any trapping information.
	 */
	public static final String KEY_TRAPPED = "Trapped"; //$NON-NLS-1$
	
	/**
	 * Gets document information from the provided PDF file
	 * @param strPDFFile The PDF file from which to get the document info
	 * @param password If the PDF document is encrypted, the password for the PDF document, else <code>null</code>
	 * @return The DocumentInfo for the PDF Document
	 * @throws PDFException If an error occurs reading the PDF document
	 */
	static public DocumentInfo getDocumentInfo(String strPDFFile, IPassword password) throws PDFException{
		// Declared outside the try so the finally block can close it. It stays null if the file
		// cannot be opened.
		BufferedInputStream bis = null;
		
		try {
			// FileInputStream throws FileNotFoundException for a missing or unreadable path. That
			// is reported below as a PDFException naming the path.
			bis = new BufferedInputStream(new FileInputStream(strPDFFile));
			
			// The return value is computed before the finally block runs, so the stream is still
			// open for the whole read and closed only afterwards.
			return PDFDocumentBase.readDocumentInfo(bis, password);
		} catch (FileNotFoundException e) {
			throw new PDFException("File not found: " + strPDFFile);
		} finally {
			// Only a stream that was actually opened is closed. An IOException from close is
			// swallowed so it cannot replace the returned value or an exception already thrown.
			if (bis != null){
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Gets document information from the provided PDF input stream
	 * @param input The PDF input stream from which to get the document info
	 * @param password If the PDF document is encrypted, the password for the PDF document, else <code>null</code>
	 * @return The DocumentInfo for the PDF Document
	 * @throws PDFException If an error occurs reading the PDF document
	 */
	static public DocumentInfo getDocumentInfo(InputStream input, IPassword password) throws PDFException{
		// The caller keeps ownership of this stream: it is neither buffered nor closed here, so
		// the caller must close it.
		return PDFDocumentBase.readDocumentInfo(input, password);
	}
	
	/**
	 * Gets document information from a web-hosted PDF
	 * @param url The URL of the PDF file from which to get the document info
	 * @param password If the PDF document is encrypted, the password for the PDF document, else <code>null</code>
	 * @return The DocumentInfo for the PDF Document
	 * @throws PDFException If an error occurs reading the PDF document at the given URL
	 */
	static public DocumentInfo getDocumentInfo(URL url, IPassword password) throws PDFException{
		// Held outside the try so the finally block can close whatever was opened, including after
		// a failed read.
		BufferedInputStream bis = null;
		try {
			// An IOException while opening the connection is turned into a PDFException carrying
			// the URL text.
			bis = new BufferedInputStream(new UrlConnectionFactory(url).getInputStream());
			return PDFDocumentBase.readDocumentInfo(bis, password);
		} catch (IOException e1) {
			throw new PDFException("Error opening URL: " + url.toString());
		} finally {
			// Same rule as the file variant: close only if opened, and ignore close failures.
			if (bis != null){
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Gets the title of the document, or <code>null</code> if one hasn't
	 * been associated with the document.
	 */
	public abstract String getTitle();
	
	/**
	 * Sets the document title.
	 * @param strTitle The title of the document
	 * @throws PDFException If an error occurs setting the document's title
	 */
	public abstract void setTitle(String strTitle) throws PDFException;
	
	/**
	 * Gets the author of the document, or <code>null</code> if one isn't
	 * defined within the document
	 */
	public abstract String getAuthor();
	
	/**
	 * Gets the subject of the document, or <code>null</code> if one isn't
	 * defined within the document
	 */
	public abstract String getSubject();
	
	/**
	 * Gets the keywords for the document, or <code>null</code> if one isn't
	 * defined within the document
	 */
	public abstract String getKeywords();
	
	/**
	 * Gets the creator of the document, or <code>null</code> if one isn't
	 * defined within the document
	 */
	public abstract String getCreator();
	
	/**
	 * Gets the producer of the document, or <code>null</code> if one isn't
	 * defined within the document
	 */
	public abstract String getProducer();
	
	/**
	 * Gets the trapped status of the document
	 */
	public abstract String getTrapped();
	
	/**
	 * Gets the creation date of the document, or <code>null</code> if one isn't
	 * defined within the document
	 */
	public abstract Date getCreationDate();
	
	/**
	 * Gets the modified date of the document, or <code>null</code> if one isn't
	 * defined within the document
	 */
	public abstract Date getModDate();
	/**
	 * Get the number of pages in the document
	 * @return The number of pages in the document
	 */
	public abstract int getPageCount();
	
	/**
	 * Sets the document's author
	 * @param strAuthor The new author for the document
	 * @throws PDFException If an error occurs setting the document's author
	 */
	public abstract void setAuthor(String strAuthor) throws PDFException;
	
	/**
	 * Sets the document's creation date
	 * @param creationDate The new creation date of the document
	 * @throws PDFException If an error occurs setting the document's creation date
	 */
	public abstract void setCreationDate(Date creationDate) throws PDFException;
	/**
	 * Sets the application responsible for creating the original document
	 * @param strCreator The application responsible for creating the original document
	 * @throws PDFException If an error occurs setting the document's creator
	 */
	public abstract void setCreator(String strCreator) throws PDFException;
	
	/**
	 * Sets the keywords defined for a document
	 * @param strKeywords The keywords to be associated with the document
	 * @throws PDFException If an error occurs setting the document's keywords
	 */
	public abstract void setKeywords(String strKeywords) throws PDFException;
	
	/**
	 * Sets the document's last modified date
	 * @param modDate The new last modified date of the document
	 * @throws PDFException If an error occurs setting the document's last modified date
	 */
	public abstract void setModifiedDate(Date modDate) throws PDFException;
	
	/**
	 * Sets the application responsible for creating the PDF version of the document
	 * @param strProducer The application responsible for creating the PDF version of the document
	 * @throws PDFException If an error occurs setting the documents's producer
	 */
	public abstract void setProducer(String strProducer) throws PDFException;
	
	/**
	 * Sets the document's subject
	 * @param strSubject The subject of the document
	 * @throws PDFException If an error occurs setting the document's subject
	 */
	public abstract void setSubject(String strSubject) throws PDFException;
	
	/**
	 * Returns XMP Metadata that corresponds 
	 * to the given xmpProperty Parameter, or null if there is no XMP
	 * metadata matching the given xmpProperty parameter
	 * @param xmpProperty
	 */
	public abstract String getXMPMetadata (String xmpProperty) throws UnsupportedEncodingException;
	

	/**
	 * Sets a value into the XMP metadata for the specified key/value pair
	 * @param key The key (fully qualified by namespace) of the XMP metadata item to set
	 * @param value The value of the XMP metadata item
	 * @throws PDFException
	 * @throws UnsupportedEncodingException
	 */
	public abstract void setXMPMetadata (String key, String value) throws PDFException, UnsupportedEncodingException;

	/**
	 * Sets the raw XML metadata that will be stored as XMP in the PDF document
	 * @param xml
	 * @throws PDFException
	 */
	public abstract void setXMPMetadata(byte[] xml) throws PDFException;
	
	/**
	 * Gets the XML metadata associated with the document (XMP)
	 * @return The XML metadata associated with the document (XMP) as a byte array
	 */
	public abstract byte[] getXMPMetadata();
	
	/**
	 * Associates a custom, key/value pair with the document
	 * @param key The key for the key/value pair
	 * @param value The value for the key/value pair
	 * @throws PDFException
	 */
	public abstract void setCustomProperty(String key, String value) throws PDFException;
	
	/**
	 * Returns the value of the custom key that is associated with the
	 * document, or null if no such key exists
	 * @param key Name of the metadata to return
	 * @return Value of the requested document metadata, or null if no such
	 * metadata exists
	 */
	public abstract String getCustomProperty(String key);
	
	/**
	 * Sets the author's title or position with respect to the document
	 */
	public abstract void setAuthorTitle(String authorTitle);
	
	/**
	 * Gets the author's title or position with respect to the document
	 */
	public abstract String getAuthorTitle();
	
	/**
	 * Sets the name of the person who wrote the document description
	 * (i.e. "Acme Documentation Company")
	 */
	public abstract void setDescriptionWriter(String writer);
	
	/**
	 * Gets the name of the person who wrote the document description
	 * (i.e. "Acme Documentation Company")
	 */
	public abstract String getDescriptionWriter();
	
	/**
	 * Set the copyright status
	 * (i.e. "Trial" or "Paid" or "Copyright: 2007 Acme Inc" or "Copyright")
	 */
	public abstract void setCopyrightStatus(String status);
	
	/**
	 * Get the copyright status
	 * (i.e. "Trial" or "Paid" or "Copyright: 2007 Acme Inc" or "Copyright")
	 */
	public abstract String getCopyrightStatus();
	
	/**
	 * Sets the copyright info URL
	 * (i.e. http://www.acme.example/legal.htm)
	 */
	public abstract void setCopyrightInfoURL(String copyrightInfo);
	
	/**
	 * Gets the copyright info URL
	 * (i.e. http://www.acme.example/legal.htm)
	 */
	public abstract String getCopyrightInfoURL();
	
	/**
	 * Sets the copyright notice
	 * (i.e. "Copyright Acme Inc, 2007")
	 */
	public abstract void setCopyrightNotice(String copyrightNotice);
	
	/**
	 * Gets the copyright notice
	 * (i.e. "Copyright Acme Inc, 2007")
	 */
	public abstract String getCopyrightNotice();
	

}
