/*
 * Accepts files whose extension is pdf in any case. It also accepts directories while
 * acceptDirectories is true, which holds until setAcceptDirectories changes it.
 */
package app.notes;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filters files by extension .pdf.
 */
public class PdfFileFilter extends FileFilter {
	private boolean acceptDirectories = true;
	
	@Override
	public boolean accept(File f) {
		// With directories excluded, a directory falls through to the name test, so one named
		// "x.pdf" is still accepted.
		if (f.isDirectory() && acceptDirectories) {
			return true;
		}

		String extension = getFileExtension(f);
		if (!"pdf".equalsIgnoreCase(extension)) {
			return false;
		}
		
		return true;
	}

	@Override
	public String getDescription() {
		return null;
	}
	
	private String getFileExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');
		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i+1).toLowerCase();
		}
		return ext;
	}
	
	public void setAcceptDirectories(boolean acceptDirectories) {
		this.acceptDirectories = acceptDirectories;
	}
}
