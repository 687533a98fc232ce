package app.examples;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter Fdf files for documents.
 */
public class FdfFileFilter extends FileFilter {
	
	/**
	 * FDF file extension.
	 */
	private static final String FDF_EXTENSION = "fdf";

	/**
	 * Constructor
	 */
	public FdfFileFilter() {
	}
	
	/**
	 * Determines whether the given file is to be included in the fdf file 
	 * listing
	 * 
	 * @param file File to test 
	 * @return Whether the given file is to be included in the fdf file listing
	 */
	public boolean accept(File file) {
		// Directories are always accepted so the chooser can still browse into folders.
		if (file.isDirectory()) {
			return true;
		}
		String extension = getExtension(file);
		// The match ignores case, so "a.FDF" is accepted as well as "a.fdf".
		if (file != null && FDF_EXTENSION.equalsIgnoreCase(extension)) {
			return true;
		};
		return false;
	}
	
	/**
	 * Get the file filter description.
	 */
	public String getDescription() {
		return "*." + FDF_EXTENSION;
	}

	/**
	 * Get the extension part of a filename.
	 */
	public static String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		// A leading or trailing dot gives null. For example, ".fdf" and "report." have no
		// extension.
		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}

}
