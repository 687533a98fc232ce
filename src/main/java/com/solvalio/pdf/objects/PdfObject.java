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
public abstract class PdfObject {

	static {
		// Runs once per class load, before any PDF object is created.
		new LicenseChecker();
		new PdfTrueFalseCache();
	}
	public abstract boolean isEqualTo(PdfObject obj) throws PDFException;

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
	public abstract void writeTo(ContentWriter pdfOut, StandardSecurityHandler encryptor, int objNum, int genNum) throws IOException, PDFException;
	
	/**
	 * Does nothing by default; subclasses may override it to react to their object and generation
	 * numbers.
	 */
	public void applyPlacement(StandardSecurityHandler encryptor, int objNum, int genNum) throws PDFException {
		
	}
	
	/**
	 * Both variants defer to applyPlacement by default.
	 */
	public void writeWithPlacement(StandardSecurityHandler encryptor, int objNum, int genNum) throws PDFException {
		applyPlacement(encryptor, objNum, genNum);
	}
	
	public void writeWithPlacementCopy(StandardSecurityHandler encryptor, int objNum, int genNum) throws PDFException {
		applyPlacement(encryptor, objNum, genNum);
	}

	/**
	 * Writes the object to the specified memory stream.
	 * @param content - Memory stream to write to
	 * @throws PDFException
	 */
	public abstract void write (PdfContentBase content) throws PDFException;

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
	
	public PdfObject resolve() throws PDFException {
		return this;
	}
	
	public DocumentParser getRefTarget() {
		return null;
	}
}
