package com.solvalio.pdf.io;

import java.awt.Component;
import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File dialogs of the platform, used by FileDialogs in place of its own dialogs when
 * one is set and available.
 */
public interface NativeDialogProvider {
	/**
	 * When this gives false, FileDialogs shows its own dialogs instead.
	 */
	public boolean isAvailable();

	public File showFileDialog(Component parent, String workingDir, boolean usingFile, int mode, FileFilter[] filters,
			FileFilter defaultFilter, String extension);

	/**
	 * Filters here are given as file extensions rather than FileFilter objects.
	 */
	public File showFileDialogByExtensions(Component parent, String workingDir, boolean usingFile, int mode,
			String[] allowExtensions, String defaultExtension);

	public File[] showMultipleFilesByExtensions(Component parent, String workingDir, boolean usingFile, int mode,
			String[] allowedExtensions);

	public File[] showMultipleFiles(Component parent, String workingDir, boolean usingFile, int mode,
			FileFilter[] filters, FileFilter defaultFilter);
}
