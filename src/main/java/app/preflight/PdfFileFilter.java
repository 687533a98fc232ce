package app.preflight;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Serves both as a Swing chooser filter and as a java.io.FileFilter, so one instance works for
 * JFileChooser and File.listFiles.
 */
public class PdfFileFilter extends FileFilter implements java.io.FileFilter {
	private final static String PDF_EXTENSION = "pdf"; //$NON-NLS-1$

	/**
	 * Constructor
	 */
	public PdfFileFilter() {
		super();
	}

	/**
	 * Return true if this file should be shown in the directory pane, false if
	 * it shouldn't. Directories and files with the "pdf" extension are shown.
	 */
	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}

		// The match ignores case, so "report.PDF" and "report.pdf" are both accepted.
		if (file != null && PDF_EXTENSION.equalsIgnoreCase(getExtension(file))) {
			return true;
		}

		return false;
	}

	/**
	 * Return the description of this filter.
	 */
	@Override
	public String getDescription() {
		return "*.pdf"; //$NON-NLS-1$
	}

	/**
	 * Gets the extension of a file.
	 * 
	 * @param f the file from which the extension has to be extracted
	 * @return the file extension in lower case, or null if there is none
	 */
	public static String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		// A leading dot or a trailing dot yields no extension: ".pdf" and "file." both give null.
		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}

}
