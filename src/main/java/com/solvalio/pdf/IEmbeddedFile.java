package com.solvalio.pdf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * A file embedded in a PDF document (an attachment).
 */
public interface IEmbeddedFile {

	/**
	 * The name of the file.
	 */
	public String getFileName();

	/**
	 * The size of the file's contents in bytes.
	 */
	public int getSize() throws IOException, PDFException;

	/**
	 * The file's contents, compressed as they are stored in the document.
	 */
	public byte[] getDeflatedContents() throws IOException, PDFException;

	/**
	 * Writes the file's contents to the stream.
	 */
	public void write(OutputStream outs) throws IOException;

	/**
	 * Saves the file's contents to a file on disk.
	 */
	public void saveFile(File file) throws IOException, PDFException;

	/**
	 * A stream of the file's contents.
	 */
	public InputStream getInputStream() throws PDFException, IOException;

	/**
	 * The MD5 checksum of the file's contents.
	 */
	public byte[] getCheckSum() throws PDFException, IOException;

	/**
	 * Unlike the content accessors, the dates and description declare no exceptions, so they can
	 * be read without handling IOException or PDFException.
	 */
	public Date getCreationDate();

	public Date getModDate();

	public String getDescription();

	/**
	 * How the file relates to the document (Source, Data, Alternative, Supplement...), or null.
	 */
	public String getRelationship();
}
