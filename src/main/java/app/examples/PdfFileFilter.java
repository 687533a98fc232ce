package app.examples;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter PDF files for documents.
 */
public class PdfFileFilter extends FileFilter {
	
	/**
	 * PDF file extension.
	 */
	private static final String PDF_EXTENSION = "pdf";

	/**
	 * Constructor
	 */
	public PdfFileFilter() {
	}
	
	/**
	 * Determines whether the given file is to be included in the pdf file 
	 * listing
	 * 
	 * @param file File to test 
	 * @return Whether the given file is to be included in the pdf file listing
	 */
	public boolean accept(File file) {
		// Directories are always accepted so the chooser can still browse into folders.
		if (file.isDirectory()) {
			return true;
		}
		String extension = getExtension(file);
		// The match ignores case, so "a.PDF" is accepted as well as "a.pdf".
		if (file != null && PDF_EXTENSION.equalsIgnoreCase(extension)) {
			return true;
		};
		return false;
	}
	
	/**
	 * Get the file filter description.
	 */
	public String getDescription() {
		return "*." + PDF_EXTENSION;
	}

	/**
	 * Get the extension part of a filename.
	 */
	public static String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		// A leading or trailing dot gives null. For example, ".pdf" and "report." have no
		// extension.
		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}
}
