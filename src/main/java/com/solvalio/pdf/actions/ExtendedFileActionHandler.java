package com.solvalio.pdf.actions;

/**
 * File action handler with an additional callback carrying the new window
 * value and a named destination.
 * 
 */
public interface ExtendedFileActionHandler extends FileActionHandler {
	/**
	 * Called with a file name, its relative path, a target, the new window
	 * value and a named destination.
	 * 
	 * @param filename
	 *            filename as specified in the PDF
	 * @param dir
	 *            relative path as specified in the PDF
	 * @param target
	 *            target as specified in the PDF
	 * @param newWindow
	 *            whether a new window should be used for the target or not
	 * @param destination
	 *            named destination
	 */
	public void handleFile(String filename, String dir, String target, String newWindow, String destination);
}
