/*
 * File chooser filter that shows directories and files whose extension matches the one given,
 * ignoring case.
 */
package sample;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FormFileFilter extends FileFilter {

	private final String extension;

	public FormFileFilter(String ext) {
		extension = ext;
	}

	public boolean accept(File f) {

		// Accept all directories
		if (f.isDirectory()) {
			return true;
		}

		// Accept files with the configured extension
		if (f != null && extension.equalsIgnoreCase(getExtension(f))) {
			return true;
		}

		return false;
	}

	public String getDescription() {
		return "." + extension;
	}

	public static String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		// The dot must be neither first nor last: .profile and report. give null, while report.PDF
		// gives pdf.
		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}
}
