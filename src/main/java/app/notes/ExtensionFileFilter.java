/*
 * Accepts directories and files whose extension equals the configured one, ignoring case, for a
 * Swing file chooser. Its description is that extension after a dot.
 */
package app.notes;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {
	private final String extension;
	
	public ExtensionFileFilter(String extension) {
		this.extension = extension;
	}
	
	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}

		if (f != null) {
			// get the file extension for the current file
			String extension = getFileExtension(f);
			return this.extension.equalsIgnoreCase(extension);
		}

		return false;
	}

	@Override
	public String getDescription() {
		return "." + extension;
	}
	
	public static String getFileExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		// The dot must be neither first nor last, so ".bashrc" and "notes." yield null, and null
		// never matches.
		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}

}
