/*
 * File chooser filter that accepts files ending in .pdf in any case, plus directories unless that
 * is switched off, so the user can browse into them.
 */
package sample;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter for selecting PDF files.
 * 
 */
public class PdfFileFilter extends FileFilter {

	private boolean acceptDirectories = true;

	@Override
	public boolean accept(File f) {
		if (f.isDirectory() && acceptDirectories) {
			return true;
		}

		String ext = getExtension(f);
		if ("pdf".equalsIgnoreCase(ext)) {
			return true;
		}

		return false;
	}

	@Override
	public String getDescription() {
		return null;
	}

	private String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		// A dot at the start or end yields null, which never equals pdf.
		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}

		return ext;
	}

	public void setAcceptDirectories(boolean acceptDirectories) {
		this.acceptDirectories = acceptDirectories;
	}

}
