package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.xml.Attributes2;

import java.io.IOException;

/***
 * Type-independent base class for all PDF objects.
 *
 */
public abstract class PdfObject implements Parseable {

	static {
		// Runs once per class load, before any PDF object is created.
		new LicenseChecker();
		new PdfTrueFalseCache();
	}
	public abstract boolean equalsValue(PdfObject obj) throws PDFException;

	/** Other names of equalsValue. */
	public final boolean isEqualTo(PdfObject obj) throws PDFException {
		return equalsValue(obj);
	}

	public final boolean valueEquals(PdfObject obj) throws PDFException {
		return equalsValue(obj);
	}

	public final boolean deepEquals(PdfObject obj) throws PDFException {
		return equalsValue(obj);
	}

	public abstract Attributes2 toDictionaryEntry(String key) throws PDFException;

	/** 
	 * Write the object to the specified writer.
	 * @param pdfOut - output stream to write the object to.
	 * @param encryptor - Security handler used to apply encryption.
	 * @param objNum - object number
	 * @param genNum - object generation number
	 * @throws IOException
	 * @throws PDFException
	 */
	public abstract void writeEncrypted(ContentWriter pdfOut, StandardSecurityHandler encryptor, int objNum, int genNum) throws IOException, PDFException;

	/** Other names of writeEncrypted. */
	public final void writeTo(ContentWriter pdfOut, StandardSecurityHandler encryptor, int objNum, int genNum) throws IOException, PDFException {
		writeEncrypted(pdfOut, encryptor, objNum, genNum);
	}

	public final void write(ContentWriter pdfOut, StandardSecurityHandler encryptor, int objNum, int genNum) throws IOException, PDFException {
		writeEncrypted(pdfOut, encryptor, objNum, genNum);
	}
	
	/**
	 * Does nothing by default; subclasses may override it to react to their object and generation
	 * numbers. Applied to objects read from an encrypted file, it decrypts their strings and sets
	 * up the decryption of their stream data.
	 */
	public void encryptAll(StandardSecurityHandler encryptor, int objNum, int genNum) throws PDFException {
		
	}
	
	/**
	 * Both variants defer to encryptAll by default.
	 */
	public void encryptStrings(StandardSecurityHandler encryptor, int objNum, int genNum) throws PDFException {
		encryptAll(encryptor, objNum, genNum);
	}
	
	public void encryptExceptContents(StandardSecurityHandler encryptor, int objNum, int genNum) throws PDFException {
		encryptAll(encryptor, objNum, genNum);
	}

	/** Other names of encryptAll, encryptStrings and encryptExceptContents. */
	public final void applyPlacement(StandardSecurityHandler encryptor, int objNum, int genNum) throws PDFException {
		encryptAll(encryptor, objNum, genNum);
	}

	public final void writeWithPlacement(StandardSecurityHandler encryptor, int objNum, int genNum) throws PDFException {
		encryptStrings(encryptor, objNum, genNum);
	}

	public final void writeWithPlacementCopy(StandardSecurityHandler encryptor, int objNum, int genNum) throws PDFException {
		encryptExceptContents(encryptor, objNum, genNum);
	}

	/**
	 * Writes the object to the specified memory stream.
	 * @param content - Memory stream to write to
	 * @throws PDFException
	 */
	public abstract void write (PdfContentBase content) throws PDFException;

	public final void appendTo(PdfContentBase content) throws PDFException {
		write(content);
	}

	public final void writeTo(PdfContentBase content) throws PDFException {
		write(content);
	}

	/** The text of a string or name object. */
	public String getStringValue() {
		return getText();
	}

	/**
	 * The type-specific accessors below return neutral defaults; subclasses override the ones that
	 * apply to them.
	 */
	public boolean isNameEqual(String checkVal) {
		return false;
	}

	public boolean isStringEqual(String checkVal) {
		return false;
	}

	public String getText() {
		return "";
	}
	
	public int getIntValue() {
		return 0;
	}
	
	public double getDoubleValue() {
		return 0.0;
	}

	/** Other names of getStringValue and getDoubleValue. */
	public String getString() {
		return getStringValue();
	}

	public double numberValue() {
		return getDoubleValue();
	}
	
	public PdfObject resolve() throws PDFException {
		return this;
	}
	
	public DocumentParser getRefTarget() {
		return getDocument();
	}

	/** The document this object belongs to, or null. */
	public DocumentParser getDocument() {
		return null;
	}

	/** This object if it is a reference, else null. */
	public PdfReference asReference() {
		return null;
	}
}
