package com.solvalio.pdf.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts every file.
 */
public class AllFilesFileFilter extends FileFilter {
	@Override
	public boolean accept(File f) {
		// Folders and files alike pass; the description shows the "*.*" pattern.
		return true;
	}

	@Override
	public String getDescription() {
		return Messages.getString("AllFiles") + " (*.*)";
	}
}
