package com.solvalio.pdf.actions;

import java.io.File;

/**
 * Callback interface for actions that refer to other files.
 * 
 */
public interface FileActionHandler {

	/**
	 * Called with a file name, its directory and a target.
	 * 
	 * @param filename
	 *            filename as specified in the PDF
	 * @param dirName
	 *            directory of the file
	 * @param target
	 *            target as specified in the PDF
	 */
	public void handleFile(String filename, File dirName, String target);
	

	/**
	 * Called with a file specification, its directory, the file name, the
	 * relative path and a target.
	 * 
	 * @param multiFileSpec
	 *            file specification
	 * @param dirName
	 *            directory of the file
	 * @param filename
	 *            filename as specified in the document
	 * @param dirname
	 *            relative path as specified in the document
	 * @param target
	 *            target as specified in the document
	 */
	public void handleFile(String multiFileSpec, File dirName, String filename, String dirname, String target);
}
