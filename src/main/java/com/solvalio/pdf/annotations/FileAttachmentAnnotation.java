package com.solvalio.pdf.annotations;

import com.solvalio.pdf.PDFException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * ICON_PAPERCLIP_ALT holds the same text as ICON_PAPERCLIP, so an icon read back cannot tell which
 * constant set it. File size is returned as an int, so it tops out at Integer.MAX_VALUE, about 2
 * GB. Content can be set from a byte array, a File or an InputStream. It can be read back whole
 * with getFileData or as a stream through openFileStream. writeFile declares only IOException,
 * while saveFileTo and the other data accessors may also throw PDFException.
 */
public interface FileAttachmentAnnotation extends Annotation {
	
	/**
	 * String value to set Graph icon.
	 */
	public static final String ICON_GRAPH = "Graph"; //$NON-NLS-1$
	/**
	 * String value to set Paperclip icon.
	 */
	public static final String ICON_PAPERCLIP = "Paperclip"; //$NON-NLS-1$
	/**
	 * String value to set PushPin icon.
	 */
	public static final String ICON_PUSHPIN = "PushPin"; //$NON-NLS-1$
	/**
	 * String value to set Tag icon.
	 */
	public static final String ICON_TAG = "Tag"; //$NON-NLS-1$
	
	/**
	 * String value to set Paperclip icon.
	 */
	public static final String ICON_PAPERCLIP_ALT = "Paperclip"; //$NON-NLS-1$

	/**
	 * @return The name of the file
	 */
	public String getFileName();

	/**
	 * @return String description of the file
	 */
	public String getFileDescription();

	/**
	 * Sets the file name
	 * @param fileName The name of the file
	 */
	public void setFileName(String fileName);

	/**
	 * Set the file description
	 * @param description
	 */
	public void setFileDescription(String description);

	/**
	 * Set the data of the embedded file from a byte array
	 * @param data
	 * @throws IOException
	 * @throws PDFException 
	 */
	public void setFileData(byte[] data) throws PDFException, IOException;

	/**
	 * Set the contents of the file from a file
	 * @param file
	 * @throws PDFException
	 * @throws IOException
	 */
	public void setFileFrom(File file) throws PDFException, IOException;

	/**
	 * Set the file contents from an input stream
	 * @param data
	 * @throws IOException
	 * @throws PDFException 
	 */
	public void setFileStream(InputStream data) throws PDFException, IOException;

	/**
	 * Get the mime type
	 * @return the mime type
	 */
	public String getFileMime();

	/**
	 * Set the mime type
	 * @param mime
	 */
	public void setFileMime(String mime);

	/**
	 * Gets the size of the associated file.
	 * @throws IOException
	 * @throws PDFException 
	 */
	public int getFileSize() throws IOException, PDFException;

	/**
	 * Get file data as byte array
	 * @return
	 * @throws IOException
	 * @throws PDFException 
	 */
	public byte[] getFileData() throws IOException, PDFException;

	/**
	 * Gets the stream associated with this annotation 
	 * @return The input stream with the file content.
	 * @throws IOException
	 * @throws PDFException 
	 */
	public InputStream openFileStream() throws IOException, PDFException;

	/**
	 * return the checksum in bytes
	 * 
	 * @return
	 * @throws PDFException 
	 * @throws IOException 
	 */
	public byte[] getFileChecksum() throws PDFException, IOException;
	
	/**
	 * Writes the embedded file to an output stream
	 * @param wr The output stream to write to.
	 * @throws IOException
	 */
	public void writeFile(OutputStream wr) throws IOException;

	/**
	 * Saves the attachment to the specified file.
	 * @param f File to save to.
	 * @throws IOException
	 * @throws PDFException 
	 */
	public void saveFileTo(File f) throws IOException, PDFException;
	
	/**
	 * 
	 * @return the creation date
	 */
	public Date getCreationTime();
}
